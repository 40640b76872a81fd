/*
 * Holds four ints describing a virtual rival (distance, type, speed and time), each with a getter
 * and setter. This class fixes no units or ranges: values are stored as given and default to 0.
 * toString lists them in declaration order.
 */
package com.belrerio.mema.ble.bean;

public class VirtualRivalInfo {
    private int distance;
    private int type;
    private int speed;
    private int time;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "VirtualRivalInfo{" +
                "distance=" + distance +
                ", type=" + type +
                ", speed=" + speed +
                ", time=" + time +
                '}';
    }
}
