package com.belrerio.mema.eventbus;

/**
 * 推送更新
 */
public class PushNotifyEvent {
}
