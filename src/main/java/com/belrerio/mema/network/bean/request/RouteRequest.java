/*
 * Same pair as RouteCollectRequest, but the route id is held as a String rather than an int.
 */
package com.belrerio.mema.network.bean.request;

public class RouteRequest {
    private String routeId;
    private String session;

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
