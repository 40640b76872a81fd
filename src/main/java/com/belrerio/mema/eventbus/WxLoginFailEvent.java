package com.belrerio.mema.eventbus;

/**
 * 微信登录失败
 */
public class WxLoginFailEvent {
}
