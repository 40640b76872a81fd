package com.belrerio.mema.eventbus;

/**
 * 检测设备升级
 */
public class CheckDevUpgradeEvent {
}
