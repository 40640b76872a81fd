/*
 * Mutable event that pairs a sensor MAC with an int type. Fields that are not set stay null and 0.
 */
package com.belrerio.mema.eventbus;

/**
 * 手机端删除传感器
 */
public class AppDelSensorEvent {
    private String mac;
    private int type;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
