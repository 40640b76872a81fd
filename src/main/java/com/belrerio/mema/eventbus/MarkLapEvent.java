/*
 * Mutable event carrying one int state for the result of marking a lap.
 */
package com.belrerio.mema.eventbus;

/**
 * 标记圈点结果，state 1 为成功
 */
public class MarkLapEvent {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
