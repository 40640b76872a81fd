/*
 * Holds a position and login strings for one request.
 */
package com.belrerio.mema.network.bean.request;

public class BkGnssRequest {
    /**
     * lat and lon are ints here, unlike the String coordinates of other requests in this package,
     * and the class does no conversion. The user and password strings are stored as given.
     */
    private int lat;
    private int lon;
    private String password;
    private String sys;
    private String user;

    public void setLat(int lat) {
        this.lat = lat;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
