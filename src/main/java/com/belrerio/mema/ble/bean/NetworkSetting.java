/*
 * Holds one int enable flag for a network setting, with getter, setter and a toString that prints
 * it.
 */
package com.belrerio.mema.ble.bean;

public class NetworkSetting {
    private int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "NetworkSetting{" +
                "enable=" + enable +
                '}';
    }
}
