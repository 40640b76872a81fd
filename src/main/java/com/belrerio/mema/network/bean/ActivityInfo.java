/*
 * Holds one activity record as plain fields, with a getter and setter for each and no validation
 * or conversion. It implements Serializable, so a whole instance can be written with Java
 * serialization, which also walks the award list and the header list it references. Every accessor
 * reads or writes its field directly, so there is no call order to respect. Unset fields keep Java
 * defaults: 0 for numbers, and null for strings, lists and routeId.
 */
package com.belrerio.mema.network.bean;

import com.belrerio.mema.bean.AwardInfo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field changes that value, and bytes written under the old shape then fail
 * to read back with InvalidClassException.
 */
public class ActivityInfo implements Serializable {
    private int id;
    private int teamId;
    private String activityName;
    private String activityDesc;
    private String activityLabel;
    private String cover;
    /**
     * The four time fields are raw long values that are neither converted nor checked. A
     * registration end earlier than its start is stored exactly as given.
     */
    private long registStartTime;
    private long registEndTime;
    private long activityStartTime;
    private long activityEndTime;
    private int limitPeople;
    /**
     * routeId is the only boxed field here, so it can hold null where the int fields cannot.
     * Passing getRouteId() to an int unboxes it and throws NullPointerException when no route is
     * set.
     */
    private Integer routeId;
    private String routeName;
    private String activityAddress;
    private String activityCity;
    private String collectionAddress;
    private int award;
    private int publicStatus;
    private String contactPerson;
    private String contactInfor;
    /**
     * Latitude and longitude are kept as strings, so callers must parse them before any
     * arithmetic. A null or non-numeric value reaches them unchanged.
     */
    private String lat;
    private String lon;
    private int registStatus;
    private int activityStatus;
    private int peopleNumber;
    private  String teamName;
    /**
     * For serialization to succeed, the list object and every AwardInfo in it must be
     * serializable; otherwise writeObject throws NotSerializableException.
     */
    private List<AwardInfo>  teamActivityAwardList;
    private String routeCover;
    /**
     * The route metrics mix an int ascent with a double slope and distance, and no units or ranges
     * are enforced on them.
     */
    private int routeAscent;
    private double routeAvgUpSlope;
    private double routeDis;
    private List<String> userHeader;
    private String weChat;
    /**
     * userId is an int here, while LikeInfo and RecommendInfo carry it as a long. Copying a value
     * across needs an explicit narrowing cast, which silently drops high bits for values above
     * Integer.MAX_VALUE.
     */
    private int userId;

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * bean's state. The setter keeps the caller's reference in the same way.
     */
    public List<String> getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(List<String> userHeader) {
        this.userHeader = userHeader;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityLabel() {
        return activityLabel;
    }

    public void setActivityLabel(String activityLabel) {
        this.activityLabel = activityLabel;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getRegistStartTime() {
        return registStartTime;
    }

    public void setRegistStartTime(long registStartTime) {
        this.registStartTime = registStartTime;
    }

    public long getRegistEndTime() {
        return registEndTime;
    }

    public void setRegistEndTime(long registEndTime) {
        this.registEndTime = registEndTime;
    }

    public long getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public int getLimitPeople() {
        return limitPeople;
    }

    public void setLimitPeople(int limitPeople) {
        this.limitPeople = limitPeople;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getActivityAddress() {
        return activityAddress;
    }

    public void setActivityAddress(String activityAddress) {
        this.activityAddress = activityAddress;
    }

    public String getActivityCity() {
        return activityCity;
    }

    public void setActivityCity(String activityCity) {
        this.activityCity = activityCity;
    }

    public String getCollectionAddress() {
        return collectionAddress;
    }

    public void setCollectionAddress(String collectionAddress) {
        this.collectionAddress = collectionAddress;
    }

    public int getAward() {
        return award;
    }

    public void setAward(int award) {
        this.award = award;
    }

    public int getPublicStatus() {
        return publicStatus;
    }

    public void setPublicStatus(int publicStatus) {
        this.publicStatus = publicStatus;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactInfor() {
        return contactInfor;
    }

    public void setContactInfor(String contactInfor) {
        this.contactInfor = contactInfor;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public int getRegistStatus() {
        return registStatus;
    }

    public void setRegistStatus(int registStatus) {
        this.registStatus = registStatus;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public List<AwardInfo> getTeamActivityAwardList() {
        return teamActivityAwardList;
    }

    /**
     * Stores the reference as passed. After a null is set, getTeamActivityAwardList returns null,
     * so callers that iterate it must check first.
     */
    public void setTeamActivityAwardList(List<AwardInfo> teamActivityAwardList) {
        this.teamActivityAwardList = teamActivityAwardList;
    }

    public String getRouteCover() {
        return routeCover;
    }

    public void setRouteCover(String routeCover) {
        this.routeCover = routeCover;
    }

    public int getRouteAscent() {
        return routeAscent;
    }

    public void setRouteAscent(int routeAscent) {
        this.routeAscent = routeAscent;
    }

    public double getRouteAvgUpSlope() {
        return routeAvgUpSlope;
    }

    public void setRouteAvgUpSlope(double routeAvgUpSlope) {
        this.routeAvgUpSlope = routeAvgUpSlope;
    }

    public double getRouteDis() {
        return routeDis;
    }

    public void setRouteDis(double routeDis) {
        this.routeDis = routeDis;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
