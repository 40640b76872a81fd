package com.belrerio.mema.eventbus;

/**
 * 更新设备led
 */
public class UpdateDevLedEvent {
}
