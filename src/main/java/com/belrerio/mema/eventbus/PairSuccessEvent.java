package com.belrerio.mema.eventbus;

/**
 * 匹配成功
 */
public class PairSuccessEvent {
}
