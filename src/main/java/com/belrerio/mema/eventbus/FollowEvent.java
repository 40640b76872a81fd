/*
 * Mutable event pairing a user id with an int follow state. The user id is a long, unlike the int
 * ids used in the route events.
 */
package com.belrerio.mema.eventbus;

/**
 * 关注状态变化，state 1 为已关注
 */
public class FollowEvent {
    private long userId;
    private int state;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
