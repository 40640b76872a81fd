package com.belrerio.mema.eventbus;

/**
 * 合并成功
 */
public class MergeOkEvent {
}
