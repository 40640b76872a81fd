/*
 * Holds an int commId and a session string, each stored exactly as passed to its setter.
 */
package com.belrerio.mema.network.bean.request;

public class GiveRequest {
    private int commId;
    private String session;

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
