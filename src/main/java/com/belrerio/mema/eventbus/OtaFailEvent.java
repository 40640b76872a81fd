package com.belrerio.mema.eventbus;

/**
 * 升级失败
 */
public class OtaFailEvent {
}
