package com.belrerio.mema.eventbus;

/**
 * 设备升级成功
 */
public class DeviceUpdateOkEvent {
}
