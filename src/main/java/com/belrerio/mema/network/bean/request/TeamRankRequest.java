/*
 * Carries a team rank query: a teamId, the cyclingDataType and timeType selectors, and a session
 * string, each held in a plain field with a matching getter and setter.
 */
package com.belrerio.mema.network.bean.request;

public class TeamRankRequest {
    /**
     * The three int fields default to 0 when never set, so an unset selector cannot be told apart
     * from one explicitly set to 0.
     */
    private int cyclingDataType;
    private String session;
    private int teamId;
    private int timeType;

    public int getCyclingDataType() {
        return cyclingDataType;
    }

    public void setCyclingDataType(int cyclingDataType) {
        this.cyclingDataType = cyclingDataType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}
