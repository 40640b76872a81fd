/*
 * Describes one page of a team list: a list type, a position given as latitude and longitude
 * Strings, paging values, the session value and a teamNameId filter. The class has no getters, so
 * it only gathers values for sending.
 */
package com.belrerio.mema.network.bean.request;

public class TeamListQuery {
    private int teamListType;
    private String lat;
    private String lon;
    private int pageNum;
    private int pageSize;
    private String session;
    private String teamNameId;

    public void setTeamListType(int teamListType) {
        this.teamListType = teamListType;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTeamNameId(String teamNameId) {
        this.teamNameId = teamNameId;
    }
}
