/*
 * Gathers everything needed to add a route: its geometry, elevation statistics, start position,
 * markers, visibility and source details. The class only stores values through setters and has no
 * getters or logic. Any field not set keeps its default, 0 for numbers and null for strings and
 * the list.
 */
package com.belrerio.mema.network.bean.request;

import com.belrerio.mema.network.bean.MarkPoint;

import java.util.List;

/**
 * The types are mixed: ascent, descent and avgUpSlope are doubles, distance is an int, and the
 * altitudes are Strings. A caller must convert each value to the matching type before setting it.
 */
public class AddRouteRequest {
    private String address;
    private double ascent;
    private double avgUpSlope;
    private int bikeRecommend;
    private double descent;
    private int distance;
    private int heat;
    /**
     * The whole point list travels as one String, and this class neither builds nor checks its
     * format.
     */
    private String latLonList;
    private String mapType;
    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * up in this request.
     */
    private List<MarkPoint> markPointsList;
    private String maxAltitude;
    private String minAltitude;
    private String name;
    private int openStatus;
    private String planUrl;
    private int ridingType;
    private int routeType;
    private String session;
    private int source;
    /**
     * The start position is held twice, as startLat with startLon and as the combined startLatLon.
     * Nothing here keeps the two forms in step, so a caller must set all three from the same
     * point.
     */
    private String startLat;
    private String startLatLon;
    private String startLon;
    /**
     * An int, so an unset time zone is 0, which cannot be told apart from a zone explicitly set to
     * 0.
     */
    private int timeZone;
    private String desc;
    private String thirdPartyId;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public void setAvgUpSlope(double avgUpSlope) {
        this.avgUpSlope = avgUpSlope;
    }

    public void setBikeRecommend(int bikeRecommend) {
        this.bikeRecommend = bikeRecommend;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public void setLatLonList(String latLonList) {
        this.latLonList = latLonList;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public void setMarkPointsList(List<MarkPoint> markPointsList) {
        this.markPointsList = markPointsList;
    }

    public void setMaxAltitude(String maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMinAltitude(String minAltitude) {
        this.minAltitude = minAltitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public void setPlanUrl(String planUrl) {
        this.planUrl = planUrl;
    }

    public void setRidingType(int ridingType) {
        this.ridingType = ridingType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public void setStartLatLon(String startLatLon) {
        this.startLatLon = startLatLon;
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }
}
