package com.belrerio.mema.eventbus;

/**
 * 取消当前新建路径
 */
public class CancelCreateRouteEvent {
}
