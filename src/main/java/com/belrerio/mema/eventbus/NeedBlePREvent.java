package com.belrerio.mema.eventbus;

/**
 * 需要蓝牙权限
 */
public class NeedBlePREvent {
}
