package com.belrerio.mema.eventbus;

/**
 * 绑定解绑
 */
public class BindChangeEvent {
}
