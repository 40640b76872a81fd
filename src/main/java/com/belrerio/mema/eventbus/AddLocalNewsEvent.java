package com.belrerio.mema.eventbus;

/**
 * @Description:添加本地动态
 */
public class AddLocalNewsEvent {
}
