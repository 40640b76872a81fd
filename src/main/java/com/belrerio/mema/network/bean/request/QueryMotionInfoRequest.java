/*
 * Holds a long motionId, a session and a queryType int; both numeric fields stay 0 when they are
 * not set.
 */
package com.belrerio.mema.network.bean.request;

public class QueryMotionInfoRequest {
    private long motionId;
    private String session;
    private int queryType;

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }
}
