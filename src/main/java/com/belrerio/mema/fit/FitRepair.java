/*
 * Declares an empty class with no fields or methods.
 */
package com.belrerio.mema.fit;

public class FitRepair {
}
