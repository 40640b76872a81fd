package com.belrerio.mema.eventbus;

/**
 * 弹窗输入密码
 */
public class ShowInputPwDialogEvent {
}
