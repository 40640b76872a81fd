/*
 * Mutable event carrying the message as an int res value, which is 0 until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 提示文字
 */
public class ToastEvent {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
