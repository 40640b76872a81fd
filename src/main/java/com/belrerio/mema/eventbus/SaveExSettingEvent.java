package com.belrerio.mema.eventbus;

/**
 * 保存尾灯设置
 */
public class SaveExSettingEvent {
}
