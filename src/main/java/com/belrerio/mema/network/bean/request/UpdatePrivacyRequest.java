/*
 * Carries a privacy change: an int privacyType, a status kept as a string rather than a number,
 * and the session string. Each field has a plain getter and setter.
 */
package com.belrerio.mema.network.bean.request;

public class UpdatePrivacyRequest {
    private String session;
    private int privacyType;
    private String status;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
