package com.belrerio.mema.eventbus;

/**
 * 传感器更换
 */
public class AppSensorChangeEvent {
}
