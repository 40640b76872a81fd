package com.belrerio.mema.eventbus;

/**
 * 退出小组
 */
public class ExitTeamEvent {
}
