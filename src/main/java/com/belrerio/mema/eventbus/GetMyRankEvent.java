/*
 * Mutable event carrying rank and odo as strings, so they reach the receiver exactly as set,
 * without any numeric parsing.
 */
package com.belrerio.mema.eventbus;

/**
 * 我的排名
 */
public class GetMyRankEvent {
    private String rank;
    private String odo;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getOdo() {
        return odo;
    }

    public void setOdo(String odo) {
        this.odo = odo;
    }
}
