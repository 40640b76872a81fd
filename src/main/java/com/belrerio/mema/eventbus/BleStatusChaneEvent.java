package com.belrerio.mema.eventbus;

/**
 * 蓝牙状态改变
 */
public class BleStatusChaneEvent {
}
