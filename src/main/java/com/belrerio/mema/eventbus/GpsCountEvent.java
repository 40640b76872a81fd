/*
 * Immutable event: the satellite count is set once, in the constructor.
 */
package com.belrerio.mema.eventbus;

/**
 * GPS 卫星数
 */
public class GpsCountEvent {
    private final int count;

    public GpsCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
