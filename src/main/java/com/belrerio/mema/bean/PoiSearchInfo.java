/*
 * A search hit with a content string and numeric lat and lon. Unlike SearchAddress, the
 * coordinates are doubles and need no parsing.
 */
package com.belrerio.mema.bean;

public class PoiSearchInfo {
    private String content;
    private double lat;
    private double lon;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
