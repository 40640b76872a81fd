/*
 * Holds a ranking result: userRanking, distance and a RankingInfo list. Only ascent is a boxed
 * Integer, so it stays null when absent, while the int fields read 0.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.RankingInfo;

import java.util.List;

public class RankingResponse {
    private int userRanking;
    private int distance;
    private List<RankingInfo> list;
    private Integer ascent;

    public int getUserRanking() {
        return userRanking;
    }

    public int getDistance() {
        return distance;
    }

    public List<RankingInfo> getList() {
        return list;
    }

    public Integer getAscent() {
        return ascent;
    }
}
