package com.belrerio.mema.eventbus;

/**
 * 设备搜索账号关联需要搜索传感器
 */
public class ConnectSensorEvent {
}
