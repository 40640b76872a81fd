/*
 * Carries a session, a list of Long ids and a statusType int.
 */
package com.belrerio.mema.network.bean.request;

import java.util.List;

public class DelNoticeRequest {
    private String session;
    private List<Long> id;
    private int statusType;

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Keeps the given list reference without copying it, so later changes to the caller's list
     * show here; a null list stays null.
     */
    public void setId(List<Long> id) {
        this.id = id;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }
}
