/*
 * Sends a long id together with the session value and an int time zone; fields never set keep 0 or
 * null.
 */
package com.belrerio.mema.network.bean.request;

public class SessionAndIdRequest {
    private long id;
    private String session;
    private int timeZone;

    public void setId(long id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
