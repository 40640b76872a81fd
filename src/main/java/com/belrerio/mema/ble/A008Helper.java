/*
 * Declares an empty public class, A008Helper, with no fields or methods.
 */
package com.belrerio.mema.ble;

public class A008Helper {
}
