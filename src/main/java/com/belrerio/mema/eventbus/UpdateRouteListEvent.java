package com.belrerio.mema.eventbus;

/**
 * 更新路径
 */
public class UpdateRouteListEvent {
}
