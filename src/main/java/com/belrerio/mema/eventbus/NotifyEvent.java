/*
 * Mutable event carrying one int count, which is 0 until setCount is called.
 */
package com.belrerio.mema.eventbus;

/**
 * 未读通知数
 */
public class NotifyEvent {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
