package com.belrerio.mema.eventbus;

/**
 * 设备连接断开
 */
public class DeviceDisconnectEvent {
}
