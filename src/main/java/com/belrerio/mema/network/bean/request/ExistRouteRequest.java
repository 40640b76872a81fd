/*
 * Identifies a route by a source int plus a thirdPartyId string, with a session; source stays 0 if
 * it is never set.
 */
package com.belrerio.mema.network.bean.request;

public class ExistRouteRequest {
    private String session;
    private int source;
    private String thirdPartyId;

    public void setSession(String session) {
        this.session = session;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }
}
