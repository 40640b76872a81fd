package com.belrerio.mema.eventbus;

/**
 * 加载所有页面
 */
public class LoadAllPageEvent {
}
