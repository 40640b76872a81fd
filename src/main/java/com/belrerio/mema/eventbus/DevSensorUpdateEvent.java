package com.belrerio.mema.eventbus;

/**
 * 设备更新
 */
public class DevSensorUpdateEvent {
}
