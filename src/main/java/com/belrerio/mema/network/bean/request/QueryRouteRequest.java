/*
 * Pairs an int route id with a long userId and a session; the two ids use different integer
 * widths.
 */
package com.belrerio.mema.network.bean.request;

public class QueryRouteRequest {
    private int id;
    private String session;
    private long userId;

    public void setId(int id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
