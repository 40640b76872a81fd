package com.belrerio.mema.eventbus;

/**
 * @Description:發表動態成功
 */
public class PostNewsOkEvent {
}
