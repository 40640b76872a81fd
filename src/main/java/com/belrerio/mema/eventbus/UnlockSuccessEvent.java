package com.belrerio.mema.eventbus;

/**
 * 解锁成功了
 */
public class UnlockSuccessEvent {
}
