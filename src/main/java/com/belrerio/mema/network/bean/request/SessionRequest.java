/*
 * Wraps only the session value, for calls that need nothing else.
 */
package com.belrerio.mema.network.bean.request;

public class SessionRequest {
    private String session;

    public void setSession(String session) {
        this.session = session;
    }
}
