/*
 * Holds the parameters of a route query in a mutable bean: a position, optional ascent and
 * distance bounds, paging values, several integer type selectors, a routeNameID string and a
 * session string. Each accessor only reads or writes its own field, with no checks or conversion.
 * Callers fill the object through the setters before handing it on.
 */
package com.belrerio.mema.network.bean.request;

public class SelectRouteRequest {


    /**
     * Latitude and longitude are kept as strings, so no number parsing or range check happens
     * here. Whatever text the caller sets is returned unchanged.
     */
    private String lat;
    private String lon;
    /**
     * The four bounds are boxed Integers, so each can stay null when not set. The int fields below
     * read as 0 until assigned. Nothing here checks that a minimum stays at or below its maximum.
     */
    private Integer maxAscent;
    private Integer maxDistance;
    private Integer minAscent;
    private Integer minDistance;
    private int pageNum;
    private int pageSize;
    private int routeListType;
    private String routeNameID;
    private int routeType;
    private int routeWhere;
    private String session;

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

    public Integer getMaxAscent() {
        return maxAscent;
    }

    public void setMaxAscent(Integer maxAscent) {
        this.maxAscent = maxAscent;
    }

    public Integer getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Integer maxDistance) {
        this.maxDistance = maxDistance;
    }

    public Integer getMinAscent() {
        return minAscent;
    }

    public void setMinAscent(Integer minAscent) {
        this.minAscent = minAscent;
    }

    public Integer getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(Integer minDistance) {
        this.minDistance = minDistance;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getRouteListType() {
        return routeListType;
    }

    public void setRouteListType(int routeListType) {
        this.routeListType = routeListType;
    }

    public String getRouteNameID() {
        return routeNameID;
    }

    public void setRouteNameID(String routeNameID) {
        this.routeNameID = routeNameID;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public int getRouteWhere() {
        return routeWhere;
    }

    public void setRouteWhere(int routeWhere) {
        this.routeWhere = routeWhere;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
