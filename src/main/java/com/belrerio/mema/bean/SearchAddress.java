/*
 * Serializable address search result with lat and lon stored as strings, plus name, address, city
 * and province. Because the coordinates are text, callers must parse them, for example with
 * Double.parseDouble(getLat()), which throws on null or non-numeric input.
 */
package com.belrerio.mema.bean;

import java.io.Serializable;

public class SearchAddress implements Serializable {
    /**
     * Kept as a String, so the exact text received is preserved, including its precision and
     * formatting.
     */
    private String lat;
    private String lon;
    private String name;
    private String address;
    private String city;
    private String province;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
