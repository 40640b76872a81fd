/*
 * Holds powerValue and powerZone as strings plus a session; nothing here parses or range-checks
 * the power values.
 */
package com.belrerio.mema.network.bean.request;

public class PowerRequest {
    private String powerValue;
    private String powerZone;
    private String session;

    public void setPowerValue(String powerValue) {
        this.powerValue = powerValue;
    }

    public void setPowerZone(String powerZone) {
        this.powerZone = powerZone;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
