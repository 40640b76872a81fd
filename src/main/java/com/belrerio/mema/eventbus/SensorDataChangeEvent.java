package com.belrerio.mema.eventbus;

/**
 * 传感器数据返回
 */
public class SensorDataChangeEvent {
}
