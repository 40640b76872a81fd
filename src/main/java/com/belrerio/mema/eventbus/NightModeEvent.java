package com.belrerio.mema.eventbus;

/**
 * 夜间模式事件
 */
public class NightModeEvent {
}
