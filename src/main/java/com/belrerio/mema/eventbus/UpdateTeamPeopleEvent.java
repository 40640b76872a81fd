package com.belrerio.mema.eventbus;

/**
 * 更新人员列表
 */
public class UpdateTeamPeopleEvent {
}
