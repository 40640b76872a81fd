package com.belrerio.mema.eventbus;

/**
 * 更新用户信息了
 */
public class UpdateUserInfoEvent {
}
