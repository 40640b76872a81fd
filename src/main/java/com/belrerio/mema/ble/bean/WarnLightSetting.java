/*
 * Holds four int settings for a warning light: type, threshold, state and lightness. Each has a
 * getter and setter, and all default to 0. Nothing here checks ranges or ties threshold to type,
 * so values pass through as given. toString prints them in declaration order.
 */
package com.belrerio.mema.ble.bean;

public class WarnLightSetting {
    private int type;
    private int threshold;
    private int state;
    private int lightness;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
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
        return "WarnLightSetting{" +
                "type=" + type +
                ", threshold=" + threshold +
                ", state=" + state +
                ", lightness=" + lightness +
                '}';
    }
}
