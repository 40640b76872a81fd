/*
 * Applies one int status type to several notices at once, listed by long ids, with the session
 * value.
 */
package com.belrerio.mema.network.bean.request;

import java.util.List;

public class UpdateNoticeRequest {
    private List<Long> id;
    private String session;
    private int statusType;

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setId(List<Long> id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }
}
