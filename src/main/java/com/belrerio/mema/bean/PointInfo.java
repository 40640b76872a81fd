/*
 * Mutable point with lat, lng, a road name and a double ele. The numeric fields default to 0.0, so
 * an unset ele cannot be told apart from a stored zero.
 */
package com.belrerio.mema.bean;

public class PointInfo {
    private double lat;
    private double lng;
    private String roadName;
    private double ele;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public double getEle() {
        return ele;
    }

    public void setEle(double ele) {
        this.ele = ele;
    }
}
