/*
 * Pairs an int privacyType with a String status. status is null until set, and neither value is
 * checked.
 */
package com.belrerio.mema.network.bean.response;

public class PrivacyResponse {
    private int privacyType;
    private String status;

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
