package com.belrerio.mema.eventbus;

/**
 * 关闭所有对话框
 */
public class CloseDialogEvent {
}
