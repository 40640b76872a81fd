/*
 * Holds an int enable value, exposed through a getter only; this class has no setter.
 */
package com.belrerio.mema.ble.bean;

public class OpenShareSetting {
    private int enable;

    public int getEnable() {
        return enable;
    }
}
