package com.belrerio.mema.eventbus;

/**
 * 更新骑行年龄
 */
public class UpdateRideAgeEvent {
}
