package com.belrerio.mema.eventbus;

/**
 * 获取定位点
 */
public class GetLocationEvent {
}
