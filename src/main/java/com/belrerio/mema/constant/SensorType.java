/*
 * Integer codes 1 to 14 for each sensor or accessory kind, such as speed, heart rate, power, radar
 * and lights.
 */
package com.belrerio.mema.constant;

public interface SensorType {
    int speed = 1;
    int cadence = 2;
    int heat_rate = 3;
    int power = 4;
    int speed_cadence= 5;
    int taillight = 6;
    int lock = 7;
    int core_temp = 8;
    int  di2 = 9;
    int shift = 10;
    int radar = 11;
    int light= 12;
    int  light_b1 = 13;
    int light_b2 = 14;
}
