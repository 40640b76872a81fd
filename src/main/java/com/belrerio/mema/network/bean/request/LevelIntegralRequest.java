/*
 * Pairs an operationType int with a session string; operationType reads 0 if its setter is never
 * called.
 */
package com.belrerio.mema.network.bean.request;

public class LevelIntegralRequest {
    private int operationType;
    private String session;

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
