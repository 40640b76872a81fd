/*
 * Holds a user's ranking and a distance as two int fields, both 0 until set, with no check that
 * the ranking is positive.
 */
package com.belrerio.mema.network.bean.response;

public class MyRankResponse {
    private int userRanking;
    private int distance;


    public int getUserRanking() {
        return userRanking;
    }

    public void setUserRanking(int userRanking) {
        this.userRanking = userRanking;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
