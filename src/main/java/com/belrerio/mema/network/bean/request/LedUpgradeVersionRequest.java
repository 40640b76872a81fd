/*
 * Carries productNo as an int, unlike the String used in LDeviceUpgradeRequest, together with a
 * session and a softwareVersion string.
 */
package com.belrerio.mema.network.bean.request;

public class LedUpgradeVersionRequest {
    private int productNo;
    private String session;
    private String softwareVersion;

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
