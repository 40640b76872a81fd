/*
 * Mutable event holding a picture's list index and its path string. The two are set separately.
 */
package com.belrerio.mema.eventbus;

/**
 * 删除图片
 */
public class DelPicEvent {
    private int index;
    private String path;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
