package com.belrerio.mema.eventbus;

/**
 * 切换到前台
 */
public class AppSwitchEvent {
}
