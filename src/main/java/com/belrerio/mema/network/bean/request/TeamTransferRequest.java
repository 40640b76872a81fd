/*
 * Names a team by int id and the user, by long id, that it is transferred to, plus the session
 * value.
 */
package com.belrerio.mema.network.bean.request;

public class TeamTransferRequest {
    private int id;
    private String session;
    private long transferUserId;

    public void setId(int id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTransferUserId(long transferUserId) {
        this.transferUserId = transferUserId;
    }
}
