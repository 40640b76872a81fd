/*
 * Holds four ints, distance, time, enable and type, with plain getters and setters; none of the
 * values is checked.
 */
package com.belrerio.mema.ble.bean;

public class DrinkWaterSetting {
    /**
     * Distance and time are separate fields, and setting one never clears the other.
     */
    private int distance;
    private int time;
    private int enable;
    private int type;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
