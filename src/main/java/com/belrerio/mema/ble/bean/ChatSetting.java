/*
 * Holds one int state with a getter, a setter and a toString that prints it.
 */
package com.belrerio.mema.ble.bean;

public class ChatSetting {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ChatSetting{" +
                "state=" + state +
                '}';
    }
}
