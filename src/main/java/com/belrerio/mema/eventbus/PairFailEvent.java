package com.belrerio.mema.eventbus;

/**
 * 绑定失败
 */
public class PairFailEvent {
}
