package com.belrerio.mema.eventbus;

/**
 * 用户注销
 */
public class UserLogoutEvent {
}
