package com.belrerio.mema.eventbus;

/**
 * 更新设备设置
 */
public class UpdateDevSettingEvent {
}
