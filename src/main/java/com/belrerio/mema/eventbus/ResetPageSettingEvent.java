package com.belrerio.mema.eventbus;

/**
 * 重置页面设置
 */
public class ResetPageSettingEvent {
}
