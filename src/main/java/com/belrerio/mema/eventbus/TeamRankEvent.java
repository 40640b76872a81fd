/*
 * Carries the user's team ranking along with mileage and ascent, all as ints that default to 0.
 */
package com.belrerio.mema.eventbus;

/**
 * 小组排名
 */
public class TeamRankEvent {
    private int userRanking;//我的排名
    /**
     * Stored as an int, so any fractional distance is lost before it reaches this event.
     */
    private int distance;//我的里程
    private int ascent;//爬升

    public int getAscent() {
        return ascent;
    }

    public void setAscent(int ascent) {
        this.ascent = ascent;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getUserRanking() {
        return userRanking;
    }

    public void setUserRanking(int userRanking) {
        this.userRanking = userRanking;
    }
}
