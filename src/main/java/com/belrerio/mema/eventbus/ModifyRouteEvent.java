package com.belrerio.mema.eventbus;

/**
 * 修改当前路径
 */
public class ModifyRouteEvent {
}
