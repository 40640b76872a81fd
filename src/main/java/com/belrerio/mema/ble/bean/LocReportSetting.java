/*
 * Pairs an int enable with an int gap, each with a getter and setter, and prints both in toString;
 * a gap of zero or less is not rejected.
 */
package com.belrerio.mema.ble.bean;

public class LocReportSetting {
    private int enable;
    private int gap;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    @Override
    public String toString() {
        return "LocReportSetting{" +
                "enable=" + enable +
                ", gap=" + gap +
                '}';
    }
}
