/*
 * Event carrying a mark point's list position, read through getPos.
 */
package com.belrerio.mema.eventbus;

/**
 * 删除标记点
 */
public class DelMarkPointEvent {
    private int pos;

    public int getPos() {
        return pos;
    }
}
