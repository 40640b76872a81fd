package com.belrerio.mema.eventbus;

/**
 * @Description:添加动态
 */
public class AddNewsEvent {
}
