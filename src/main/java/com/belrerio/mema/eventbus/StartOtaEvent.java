package com.belrerio.mema.eventbus;

/**
 * 开启ota
 */
public class StartOtaEvent {
}
