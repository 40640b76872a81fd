/*
 * Mutable event with a total and a current count. A receiver that computes current/total must
 * handle a total of 0.
 */
package com.belrerio.mema.eventbus;

/**
 * 设备数据同步进度
 */
public class DataProgressEvent {
    private int total;
    private int current;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
