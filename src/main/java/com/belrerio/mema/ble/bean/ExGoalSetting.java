/*
 * Holds a goal with a distance, a time, an isEnable flag stored as an int, and a remainType, with
 * getters, setters and a toString that lists all four.
 */
package com.belrerio.mema.ble.bean;

public class ExGoalSetting {
    private int distance;
    private int time;
    /**
     * An int rather than a boolean, so values other than 0 and 1 are stored as given.
     */
    private int isEnable;
    private int remainType;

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

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public int getRemainType() {
        return remainType;
    }

    public void setRemainType(int remainType) {
        this.remainType = remainType;
    }

    @Override
    public String toString() {
        return "ExGoalSetting{" +
                "distance=" + distance +
                ", time=" + time +
                ", isEnable=" + isEnable +
                ", remainType=" + remainType +
                '}';
    }
}
