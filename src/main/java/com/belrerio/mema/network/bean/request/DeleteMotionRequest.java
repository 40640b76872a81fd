/*
 * Carries a long motionId and a session string; a motionId that is never set stays 0.
 */
package com.belrerio.mema.network.bean.request;

public class DeleteMotionRequest {
    private long motionId;
    private String session;

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
