package com.belrerio.mema.eventbus;

/**
 * 更新某个设备 led
 */
public class UpdateLedEvent {
}
