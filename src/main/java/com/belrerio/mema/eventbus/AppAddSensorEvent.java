/*
 * Mutable event that holds one MAC string, which stays null until setMac is called.
 */
package com.belrerio.mema.eventbus;

/**
 * 手机端添加传感器
 */
public class AppAddSensorEvent {
    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
