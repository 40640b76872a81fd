/*
 * Holds a long beUserId and a session; a beUserId that is never set stays 0.
 */
package com.belrerio.mema.network.bean.request;

public class FollowRequest {
    private long beUserId;
    private String session;

    public void setBeUserId(long beUserId) {
        this.beUserId = beUserId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
