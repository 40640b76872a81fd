/*
 * Requests navigation to a community detail; the id must be given at construction, since there is
 * no no-argument constructor.
 */
package com.belrerio.mema.eventbus;

/**
 * @Description:跳转社区详情
 */
public class JumpCommDetailEvent {
    private int commId;

    public JumpCommDetailEvent(int commId) {
        this.commId = commId;
    }

    public int getCommId() {
        return commId;
    }

    public void setCommId(int commId) {
        this.commId = commId;
    }
}
