/*
 * Five ascending cadence zone thresholds, from 70 to 161.
 */
package com.belrerio.mema.constant;

public interface CadenceZone {
    int value1 = 70;
    int value2 = 71;
    int value3 = 101;
    int value4 = 131;
    int value5 = 161;
}
