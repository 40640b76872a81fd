/*
 * Pairs an int item with an int state, each with a getter and setter, and prints both in toString.
 * Neither value is range-checked.
 */
package com.belrerio.mema.ble.bean;

public class AutoPageSetting {
    private int item;
    private int state;

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "AutoPageSetting{" +
                "item=" + item +
                ", state=" + state +
                '}';
    }
}
