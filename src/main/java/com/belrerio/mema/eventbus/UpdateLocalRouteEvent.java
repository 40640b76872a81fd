package com.belrerio.mema.eventbus;

/**
 * 更新本地路径
 */
public class UpdateLocalRouteEvent {
}
