/*
 * Mutable event carrying one int page style code, which is 0 until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 页面样式变化
 */
public class SetPageStyleEvent {
    private int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
