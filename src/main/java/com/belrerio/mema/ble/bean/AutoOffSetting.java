/*
 * Holds one int type with a getter, a setter and a toString; no range of values is checked.
 */
package com.belrerio.mema.ble.bean;

public class AutoOffSetting {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AutoOffSetting{" +
                "type=" + type +
                '}';
    }
}
