package com.belrerio.mema.eventbus;

/**
 * 设备连接状态更新
 */
public class DevStatusChangeEvent {
}
