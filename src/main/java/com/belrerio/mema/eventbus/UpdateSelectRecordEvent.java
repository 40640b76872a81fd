package com.belrerio.mema.eventbus;

/**
 * 墙选记录更新了
 */
public class UpdateSelectRecordEvent {
}
