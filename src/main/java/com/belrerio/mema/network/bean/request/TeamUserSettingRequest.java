/*
 * Carries settings for one team member: a teamUserName, a position as latitude and longitude
 * strings, several integer flags, an id, a userId and a session string. The getters and setters
 * only store and return references, so the object is filled field by field.
 */
package com.belrerio.mema.network.bean.request;

public class TeamUserSettingRequest {
    /**
     * All numeric fields are boxed (Integer, plus a Long for userId), so each can stay null
     * instead of defaulting to 0. A caller may set any subset of them and leave the rest null.
     */
    private Integer dataShar;
    private Integer headStatus;
    private Integer id;
    /**
     * lat and lon are plain strings with no parsing or validation, unlike the numeric fields
     * around them.
     */
    private String lat;
    private Integer locatShar;
    private String lon;
    private String session;
    private Integer statusType;
    private String teamUserName;
    /**
     * userId is a Long while id is an Integer, so the two hold separate values with different
     * ranges. Setting one never changes the other.
     */
    private Long userId;

    public Integer getDataShar() {
        return dataShar;
    }

    public void setDataShar(Integer dataShar) {
        this.dataShar = dataShar;
    }

    public Integer getHeadStatus() {
        return headStatus;
    }

    public void setHeadStatus(Integer headStatus) {
        this.headStatus = headStatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public Integer getLocatShar() {
        return locatShar;
    }

    public void setLocatShar(Integer locatShar) {
        this.locatShar = locatShar;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public Integer getStatusType() {
        return statusType;
    }

    public void setStatusType(Integer statusType) {
        this.statusType = statusType;
    }

    public String getTeamUserName() {
        return teamUserName;
    }

    public void setTeamUserName(String teamUserName) {
        this.teamUserName = teamUserName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
