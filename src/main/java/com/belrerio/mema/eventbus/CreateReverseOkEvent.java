package com.belrerio.mema.eventbus;

/**
 * 新建反向路径成功
 */
public class CreateReverseOkEvent {
}
