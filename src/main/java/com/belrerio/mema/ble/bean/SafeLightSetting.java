/*
 * Plain holder for three int values (mode, state and lightness), each with its own getter and
 * setter. All start at 0, and the setters store any value without a range check. toString prints
 * the three in declaration order.
 */
package com.belrerio.mema.ble.bean;

public class SafeLightSetting {
    private int mode;
    private int state;
    private int lightness;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLightness() {
        return lightness;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }

    @Override
    public String toString() {
        return "SafeLightSetting{" +
                "mode=" + mode +
                ", state=" + state +
                ", lightness=" + lightness +
                '}';
    }
}
