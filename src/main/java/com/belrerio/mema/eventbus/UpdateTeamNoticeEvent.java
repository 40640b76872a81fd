package com.belrerio.mema.eventbus;

/**
 * 更新小组通知
 */
public class UpdateTeamNoticeEvent {
}
