/*
 * Holds an address, a double lat and lng, and a num kept as a String rather than a number, each
 * with a plain getter and setter.
 */
package com.belrerio.mema.bean;

public class WptInfo {
    private String address;
    private double lat;
    private double lng;
    /**
     * Because num is a String, leading zeros or non-digit characters pass through unchanged.
     */
    private String num;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
