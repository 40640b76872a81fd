package com.belrerio.mema.eventbus;

/**
 * 获取位置成功
 */
public class GetLocSuccessEvent {
}
