/*
 * Immutable event carrying a long user id that is fixed at construction.
 */
package com.belrerio.mema.eventbus;

/**
 * 跳转到关注列表
 */
public class JumpFollowEvent {
    private final long userId;

    public JumpFollowEvent(long userId) {
        this.userId = userId;
    }
}
