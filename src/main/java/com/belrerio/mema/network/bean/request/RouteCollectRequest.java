/*
 * Pairs an int route id with a session value; both fields are written only through setters.
 */
package com.belrerio.mema.network.bean.request;

public class RouteCollectRequest {
    private int routeId;
    private String session;

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
