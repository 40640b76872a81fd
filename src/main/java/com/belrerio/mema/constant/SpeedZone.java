/*
 * Five speed zone thresholds; the first two are both 18.
 */
package com.belrerio.mema.constant;

public interface SpeedZone {
    int value1 = 18;
    int value2 = 18;
    int value3 = 25;
    int value4 = 30;
    int value5 = 35;
}
