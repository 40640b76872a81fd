/*
 * Holds a team ranking result shaped like RankingResponse but listing TeamRankInfo. ascent is a
 * boxed Integer that stays null when absent, while distance and userRanking read 0.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.TeamRankInfo;

import java.util.List;

public class TeamRankResponse {
    private Integer ascent;
    private int distance;
    private List<TeamRankInfo> list;
    private int userRanking;

    public Integer getAscent() {
        return ascent;
    }

    public int getDistance() {
        return distance;
    }

    public List<TeamRankInfo> getList() {
        return list;
    }

    public int getUserRanking() {
        return userRanking;
    }
}
