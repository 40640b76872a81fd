/*
 * Mutable bean describing one route tied to a user id: name, number, type, distance, creation
 * date, route URL, cover and description, with no logic beyond getters and setters. The
 * ten-argument constructor takes several adjacent String and int parameters, so swapping two of
 * the same type compiles silently and stores values in the wrong fields.
 */
package com.belrerio.mema.db.entity;

public class RouteInfoEntity {
    /**
     * This id is a Long, so null can mean no id yet. The userId below is a primitive long and
     * defaults to 0 instead.
     */
    private Long routeId;
    private String routeName;
    private String routeNo;
    private int routeType;
    /**
     * Plain int with no unit or range check, so setDistance accepts negative values.
     */
    private int distance;
    /**
     * Kept as an unparsed String with no format check, unlike the long time fields in
     * TeamInfoEntity such as timeStamp.
     */
    private String createDate;
    private String routeUrl;
    private String cover;
    private String desc;
    private long userId;

    public RouteInfoEntity(Long routeId, String routeName, String routeNo, int routeType, int distance, String createDate, String routeUrl, String cover, String desc, long userId) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.routeNo = routeNo;
        this.routeType = routeType;
        this.distance = distance;
        this.createDate = createDate;
        this.routeUrl = routeUrl;
        this.cover = cover;
        this.desc = desc;
        this.userId = userId;
    }

    public RouteInfoEntity() {
    }

    public Long getRouteId() {
        return this.routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return this.routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteNo() {
        return this.routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public int getRouteType() {
        return this.routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public int getDistance() {
        return this.distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRouteUrl() {
        return this.routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
