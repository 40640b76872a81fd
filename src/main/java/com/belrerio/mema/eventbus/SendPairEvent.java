package com.belrerio.mema.eventbus;

/**
 * 发起配对
 */
public class SendPairEvent {
}
