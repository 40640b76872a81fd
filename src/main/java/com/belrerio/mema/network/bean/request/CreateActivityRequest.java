/*
 * Gathers the values for one activity request: descriptive strings, start and end times kept as
 * strings, coordinates as lat and lon strings, counts and ids as ints, and a list of AwardInfo
 * entries. Callers fill it through setters only. Nothing here validates, converts or reads back
 * the values, so their formats and any order between them are left to the caller.
 */
package com.belrerio.mema.network.bean.request;

import com.belrerio.mema.bean.AwardInfo;

import java.util.List;

public class CreateActivityRequest {
    private int award;
    private String activityAddress;
    private String activityCity;
    private String activityDesc;
    /**
     * Times are free-form strings with no parsing or ordering check, so an end time earlier than
     * the start time is stored unchanged; the same holds for the registration start and end times.
     */
    private String activityEndTime;
    private String activityLabel;
    private String activityName;
    private String activityStartTime;
    private String collectionAddress;
    private String contactInfor;
    private String contactPerson;
    private String cover;
    /**
     * A plain int, so an id that is never set reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    private int id;
    /**
     * Coordinates are strings, so their precision and format are whatever the caller passes; lat
     * and lon are set independently, and either one may be left null.
     */
    private String lat;
    /**
     * No bound is enforced: 0 or a negative count is stored as given.
     */
    private int limitPeople;
    private String lon;
    private String publicStatus;
    private String registEndTime;
    private String registStartTime;
    /**
     * A boxed Integer, unlike id and teamId, so an unset routeId stays null rather than 0, and a
     * missing route can be told apart from route 0.
     */
    private Integer routeId;
    private String session;
    /**
     * Holds the list reference passed to the setter, not a copy, so later changes to that list
     * show through this field; a null list stays null.
     */
    private List<AwardInfo> teamActivityAwardList;
    private int teamId;
    /**
     * An int that defaults to 0 when unset, the same value as an explicit 0.
     */
    private int timeZone;
    private String weChat;

    public void setAward(int award) {
        this.award = award;
    }

    public void setActivityAddress(String activityAddress) {
        this.activityAddress = activityAddress;
    }

    public void setActivityCity(String activityCity) {
        this.activityCity = activityCity;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityLabel(String activityLabel) {
        this.activityLabel = activityLabel;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setCollectionAddress(String collectionAddress) {
        this.collectionAddress = collectionAddress;
    }

    public void setContactInfor(String contactInfor) {
        this.contactInfor = contactInfor;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLimitPeople(int limitPeople) {
        this.limitPeople = limitPeople;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setPublicStatus(String publicStatus) {
        this.publicStatus = publicStatus;
    }

    public void setRegistEndTime(String registEndTime) {
        this.registEndTime = registEndTime;
    }

    public void setRegistStartTime(String registStartTime) {
        this.registStartTime = registStartTime;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTeamActivityAwardList(List<AwardInfo> teamActivityAwardList) {
        this.teamActivityAwardList = teamActivityAwardList;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }
}
