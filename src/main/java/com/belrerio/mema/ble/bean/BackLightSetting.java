/*
 * Holds three ints, type, autoEnable and enable, with plain getters and setters and a toString
 * that prints them in field order.
 */
package com.belrerio.mema.ble.bean;

public class BackLightSetting {
    private int type;
    /**
     * Kept separate from enable; the class does not tie the two flags together.
     */
    private int autoEnable;
    private int enable;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAutoEnable() {
        return autoEnable;
    }

    public void setAutoEnable(int autoEnable) {
        this.autoEnable = autoEnable;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "BackLightSetting{" +
                "type=" + type +
                ", autoEnable=" + autoEnable +
                ", enable=" + enable +
                '}';
    }
}
