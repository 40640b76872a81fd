/*
 * Carries a single int mode for the theme, readable, writable and printed by toString; it starts
 * at 0.
 */
package com.belrerio.mema.ble.bean;

public class ThemeSetting {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "ThemeSetting{" +
                "mode=" + mode +
                '}';
    }
}
