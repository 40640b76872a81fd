/*
 * Immutable event: a long message value and an int type are fixed at construction and are only
 * read after that.
 */
package com.belrerio.mema.eventbus;

/**
 * 运动控制消息，type 见 SensorMessageType
 */
public class MessageEvent {
    private final long message;
    private final int type;

    public MessageEvent(long message, int type) {
        this.message = message;
        this.type = type;
    }

    public long getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
