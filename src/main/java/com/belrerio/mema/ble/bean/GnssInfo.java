/*
 * Holds a timestamp and a position; the fields are public and also have getters and setters.
 */
package com.belrerio.mema.ble.bean;

public class GnssInfo {
    public long curTimeStamp;
    /**
     * Boxed Double, so lat and lng may be null, and unboxing a null throws NullPointerException.
     */
    public Double lat;
    public Double lng;

    public long getCurTimeStamp() {
        return curTimeStamp;
    }

    public void setCurTimeStamp(long curTimeStamp) {
        this.curTimeStamp = curTimeStamp;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
