/*
 * Holds four int figures, totalTime, particiTotal, distance and bestRanking, each stored and
 * returned unchanged.
 */
package com.belrerio.mema.network.bean.response;

public class PersonalRankResponse {

    private int totalTime;
    private int particiTotal;
    private int distance;
    /**
     * bestRanking and particiTotal are not checked against each other, so nothing stops a best
     * ranking larger than particiTotal. When unset, both read 0.
     */
    private int bestRanking;
    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getBestRanking() {
        return bestRanking;
    }

    public void setBestRanking(int bestRanking) {
        this.bestRanking = bestRanking;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getParticiTotal() {
        return particiTotal;
    }

    public void setParticiTotal(int particiTotal) {
        this.particiTotal = particiTotal;
    }
}
