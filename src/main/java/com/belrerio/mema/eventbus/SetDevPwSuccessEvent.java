package com.belrerio.mema.eventbus;

/**
 * 设置密码成功
 */
public class SetDevPwSuccessEvent {
}
