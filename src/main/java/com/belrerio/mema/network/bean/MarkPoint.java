/*
 * Represents one marked point as plain fields with direct getters and setters. Position is held
 * twice, as the latLon string and as the lat and lon doubles. No setter derives one form from the
 * other, so whoever fills the object must keep them consistent.
 */
package com.belrerio.mema.network.bean;

public class MarkPoint {
    private String latLon;
    private String pointsName;
    private int pointsTypeNo;
    private String roadName;
    private int altitude;
    /**
     * Unlike the other numeric fields, id is boxed and may be null. Unboxing it to int while it is
     * unset throws NullPointerException.
     */
    private Integer id ;
    private int updatePointsStatus;
    /**
     * These default to 0.0 when never set, which cannot be told apart from a real zero coordinate.
     */
    private double lat;
    private double lon;
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String  getLatLon() {
        return latLon;
    }

    public void setLatLon(String latLon) {
        this.latLon = latLon;
    }

    public String getPointsName() {
        return pointsName;
    }

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    public int getPointsTypeNo() {
        return pointsTypeNo;
    }

    public void setPointsTypeNo(int pointsTypeNo) {
        this.pointsTypeNo = pointsTypeNo;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getUpdatePointsStatus() {
        return updatePointsStatus;
    }

    public void setUpdatePointsStatus(int updatePointsStatus) {
        this.updatePointsStatus = updatePointsStatus;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
