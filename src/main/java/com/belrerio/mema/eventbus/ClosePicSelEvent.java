package com.belrerio.mema.eventbus;

/**
 * 关闭pic选择弹窗
 */
public class ClosePicSelEvent {
}
