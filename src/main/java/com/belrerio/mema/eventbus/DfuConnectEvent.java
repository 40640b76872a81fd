package com.belrerio.mema.eventbus;

/**
 * dfu连接成功
 */
public class DfuConnectEvent {
}
