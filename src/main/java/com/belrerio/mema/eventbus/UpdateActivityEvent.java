package com.belrerio.mema.eventbus;

/**
 * 更新动态数据
 */
public class UpdateActivityEvent {
}
