package com.belrerio.mema.eventbus;

/**
 * 删除小组
 */
public class DelTeamEvent {
}
