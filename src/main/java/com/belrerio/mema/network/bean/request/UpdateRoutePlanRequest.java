/*
 * Holds a route plan for an update request: descriptive text, a start position, route statistics,
 * a path stored as one string, a list of MarkPoint entries, several integer flags and a session
 * string. Each getter and setter only reads or writes its own field, so nothing here keeps the
 * fields consistent with one another.
 */
package com.belrerio.mema.network.bean.request;

import com.belrerio.mema.network.bean.MarkPoint;

import java.util.List;

public class UpdateRoutePlanRequest {

    private String mapType;
    private String address;
    private int bikeRecommend;
    private int ridingType;
    /**
     * id and updateRouteStatus are primitive ints, so a plan built without calling their setters
     * reads 0 for both.
     */
    private int id;
    private int updateRouteStatus;
    /**
     * ascent, descent and avgUpSlope are doubles, but distance and heat are ints. A caller holding
     * a fractional distance has to convert it before calling setDistance.
     */
    private double ascent;
    private double avgUpSlope;
    private String desc;
    private double descent;
    private int distance;
    private int heat;
    /**
     * The point sequence is held as one string, latLonList, and is not parsed here. Its format is
     * whatever the code that builds the request puts into it.
     */
    private String latLonList;
    /**
     * maxAltitude and minAltitude are strings, unlike the numeric ascent and descent. This class
     * never compares them or checks their range.
     */
    private String maxAltitude;
    private String minAltitude;
    private String name;
    private int openStatus;
    private String planUrl;
    private int routeType;
    private String session;
    private int source;
    /**
     * The start position is stored twice: as the combined startLatLon string and as the separate
     * startLat and startLon strings. No setter derives one form from the other, so each form holds
     * only what was set on it directly.
     */
    private String startLatLon;
    private int timeZone;
    private List<MarkPoint> markPointsList;
    private String startLat;
    private String startLon;

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getBikeRecommend() {
        return bikeRecommend;
    }

    public void setBikeRecommend(int bikeRecommend) {
        this.bikeRecommend = bikeRecommend;
    }

    public int getRidingType() {
        return ridingType;
    }

    public void setRidingType(int ridingType) {
        this.ridingType = ridingType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUpdateRouteStatus() {
        return updateRouteStatus;
    }

    public void setUpdateRouteStatus(int updateRouteStatus) {
        this.updateRouteStatus = updateRouteStatus;
    }

    public double getAscent() {
        return ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getAvgUpSlope() {
        return avgUpSlope;
    }

    public void setAvgUpSlope(double avgUpSlope) {
        this.avgUpSlope = avgUpSlope;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getDescent() {
        return descent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public String getLatLonList() {
        return latLonList;
    }

    public void setLatLonList(String latLonList) {
        this.latLonList = latLonList;
    }

    public String getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(String maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public String getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(String minAltitude) {
        this.minAltitude = minAltitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public String getPlanUrl() {
        return planUrl;
    }

    public void setPlanUrl(String planUrl) {
        this.planUrl = planUrl;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getStartLatLon() {
        return startLatLon;
    }

    public void setStartLatLon(String startLatLon) {
        this.startLatLon = startLatLon;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public List<MarkPoint> getMarkPointsList() {
        return markPointsList;
    }

    /**
     * The assignment keeps the caller's list reference rather than a copy, so later changes to
     * that list show through getMarkPointsList. The field stays null until this setter is called.
     */
    public void setMarkPointsList(List<MarkPoint> markPointsList) {
        this.markPointsList = markPointsList;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLon() {
        return startLon;
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }
}
