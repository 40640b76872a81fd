package com.belrerio.mema.eventbus;

/**
 * 设置密码失败
 */
public class SetDevPwFailEvent {
}
