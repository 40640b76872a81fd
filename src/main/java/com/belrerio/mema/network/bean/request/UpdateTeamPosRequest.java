/*
 * Gives a position as latitude and longitude Strings along with the session value.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateTeamPosRequest {
    private String lat;
    private String lon;
    private String session;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
