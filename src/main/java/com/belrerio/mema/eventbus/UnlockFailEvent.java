package com.belrerio.mema.eventbus;

/**
 * 解锁失败了
 */
public class UnlockFailEvent {
}
