/*
 * Immutable event: the long image id and the type code are fixed when the event is built.
 */
package com.belrerio.mema.eventbus;

/**
 * 尾灯图片收藏变化，type 1 收藏，2 取消
 */
public class UpdateLedImageEvent {
    private final long id;
    private final int type;

    public UpdateLedImageEvent(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
