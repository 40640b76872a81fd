package com.belrerio.mema.eventbus;

/**
 * 扫描设备 搜索传感器
 */
public class DevScanSensorEvent {
}
