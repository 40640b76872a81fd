/*
 * Holds four ints, distance, enable, time and type, each with a plain getter and setter; no value
 * is checked.
 */
package com.belrerio.mema.ble.bean;

public class MaintainSetting {
    /**
     * Distance and time are independent fields, and any int, zero included, is stored as given.
     */
    private int distance;
    private int enable;
    private int time;
    private int type;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
