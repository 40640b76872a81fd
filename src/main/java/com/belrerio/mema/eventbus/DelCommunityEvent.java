/*
 * Carries the id of the deleted community; commId is 0 until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 删除社区了
 */
public class DelCommunityEvent {
    private int commId;

    public int getCommId() {
        return commId;
    }

    public void setCommId(int commId) {
        this.commId = commId;
    }
}
