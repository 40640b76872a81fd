package com.belrerio.mema.eventbus;

/**
 * 设备电量变化
 */
public class DevPowerChangeEvent {
}
