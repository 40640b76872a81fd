/*
 * Carries a point name to search for, the route to search within and the session value; an unset
 * routeId stays 0 and unset Strings stay null.
 */
package com.belrerio.mema.network.bean.request;

public class SearchPointRequest {
    private String pointsName;
    private int routeId;
    private String session;

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
