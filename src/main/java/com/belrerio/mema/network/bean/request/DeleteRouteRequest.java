/*
 * Holds an int route id and a session, each set on its own through one of two setters.
 */
package com.belrerio.mema.network.bean.request;

public class DeleteRouteRequest {
    private int id;
    private String session;

    public void setId(int id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
