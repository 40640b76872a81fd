package com.belrerio.mema.eventbus;

/**
 * 从后台切换到前台更新auth
 */
public class UpdateAuthEvent {
}
