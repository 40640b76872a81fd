/*
 * Mutable event holding one int state, written through setState.
 */
package com.belrerio.mema.eventbus;

/**
 * 屏幕常亮设置，1 为常亮
 */
public class ScreenSettingEvent {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
