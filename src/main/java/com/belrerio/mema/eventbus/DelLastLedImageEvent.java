package com.belrerio.mema.eventbus;

/**
 * 删除最后自定义图片
 */
public class DelLastLedImageEvent {
}
