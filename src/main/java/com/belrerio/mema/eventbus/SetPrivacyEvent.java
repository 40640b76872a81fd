/*
 * Carries a community id and its new privacy state as ints, both 0 until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 设置隐私
 */
public class SetPrivacyEvent {
    private int commId;
    private int state;

    public int getCommId() {
        return commId;
    }

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
