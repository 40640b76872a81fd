/*
 * Holds a fence as int lat, lng and radius plus an int enable, with getters, setters and a
 * toString that prints the raw values.
 */
package com.belrerio.mema.ble.bean;

public class FenceSetting {
    /**
     * Ints, so any scaling to degrees happens outside this class.
     */
    private int lat;
    private int lng;
    /**
     * Stored as given; nothing checks that it is positive.
     */
    private int radius;
    private int enable;

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "FenceSetting{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", radius=" + radius +
                ", enable=" + enable +
                '}';
    }
}
