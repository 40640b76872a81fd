/*
 * Mutable event carrying a sensor MAC, a wheel value and a type. Each stays null or 0 until its
 * setter runs.
 */
package com.belrerio.mema.eventbus;

/**
 * 手机端修改传感器轮径
 */
public class AppChangeWheelEvent {
    private String mac;
    private int wheel;
    private int type;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getWheel() {
        return wheel;
    }

    public void setWheel(int wheel) {
        this.wheel = wheel;
    }

    public void setType(int type) {
        this.type = type;
    }
}
