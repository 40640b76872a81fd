/*
 * Holds a point name and a session value with no route id, unlike SearchPointRequest.
 */
package com.belrerio.mema.network.bean.request;

public class SearchRouteTypeRequest {
    private String pointsName;
    private String session;

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
