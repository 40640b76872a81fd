/*
 * A plain mutable record for one team ranking row. Each setter writes one field with no check, so
 * values such as a negative distance or ranking pass through unchanged.
 */
package com.belrerio.mema.network.bean;

public class TeamRankInfo {
    private int distance;
    private String headUrl;
    private String name;
    /**
     * The rank number is stored as given, with no link to the row's place in any list.
     */
    private int ranking;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
