/*
 * Pairs a long pointsId with an int routeId and a session; both ids stay 0 when their setters are
 * skipped.
 */
package com.belrerio.mema.network.bean.request;

public class DeletePointRequest {
    private long pointsId;
    private int routeId;
    private String session;

    public void setPointsId(long pointsId) {
        this.pointsId = pointsId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
