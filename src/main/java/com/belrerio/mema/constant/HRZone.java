/*
 * Declares an empty interface with no constants or methods.
 */
package com.belrerio.mema.constant;

public interface HRZone {
}
