/*
 * Pairs an int activitId with a session string in a mutable bean; activitId reads as 0 until set,
 * and session stays null.
 */
package com.belrerio.mema.network.bean.request;

public class SignUpOpRequest {
    private int activitId;
    private String session;

    public int getActivitId() {
        return activitId;
    }

    public void setActivitId(int activitId) {
        this.activitId = activitId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
