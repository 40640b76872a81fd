/*
 * Holds altitude, lat, lon and slope as ints. They are written through setters, and within this
 * class only toString reads them.
 */
package com.belrerio.mema.ble.bean;

public class NaviRouteInfo {
    private int altitude;
    /**
     * An int, so any conversion to degrees happens outside this class.
     */
    private int lat;
    private int lon;
    private int slope;

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }

    @Override
    public String toString() {
        return "NaviRouteInfo{" +
                "altitude=" + altitude +
                ", lat=" + lat +
                ", lon=" + lon +
                ", slope=" + slope +
                '}';
    }
}
