/*
 * Coordinate pair with an optional address. Latitude and longitude are public fields set by either
 * constructor and have no setters, while the address can be changed later.
 */
package com.belrerio.mema.bean;

public class LatLngBean {
    private String address;
    public double latitude;
    public double longitude;

    /**
     * This constructor leaves address null, so callers of getAddress must handle null.
     */
    public LatLngBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLngBean(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
