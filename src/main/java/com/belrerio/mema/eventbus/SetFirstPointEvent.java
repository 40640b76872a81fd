package com.belrerio.mema.eventbus;

/**
 * 设置起点
 */
public class SetFirstPointEvent {
}
