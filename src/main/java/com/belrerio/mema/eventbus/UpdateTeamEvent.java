/*
 * Mutable event carrying one TeamInfo bean, stored by reference as passed.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.TeamInfo;

/**
 * 车队信息更新
 */
public class UpdateTeamEvent {
    private TeamInfo teamInfo;

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }
}
