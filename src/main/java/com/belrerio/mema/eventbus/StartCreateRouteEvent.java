package com.belrerio.mema.eventbus;

/**
 * 打开新建路径
 */
public class StartCreateRouteEvent {
}
