package com.belrerio.mema.eventbus;

/**
 * 更新隐私路线
 */
public class UpdateHideLineEvent {
}
