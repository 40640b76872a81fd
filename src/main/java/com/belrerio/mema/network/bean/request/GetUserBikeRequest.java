/*
 * Pairs a session with a long userId that stays 0 unless it is set.
 */
package com.belrerio.mema.network.bean.request;

public class GetUserBikeRequest {
    private String session;
    private long userId;

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
