/*
 * Mutable event carrying one int style code, which is 0 until setStyle is called.
 */
package com.belrerio.mema.eventbus;

/**
 * 切换地图样式
 */
public class ChangeMapStyleEvent {
    private int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
