/*
 * Holds an int id, lat and lon strings and a session; lat and lon are set separately, so one may
 * stay null while the other is set.
 */
package com.belrerio.mema.network.bean.request;

public class JoinTeamRequest {
    private int id;
    private String lat;
    private String lon;
    private String session;

    public void setId(int id) {
        this.id = id;
    }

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
