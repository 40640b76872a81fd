package com.belrerio.mema.eventbus;

/**
 * 转让小组
 */
public class TransTeamEvent {
}
