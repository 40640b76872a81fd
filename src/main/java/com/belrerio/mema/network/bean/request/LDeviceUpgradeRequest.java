/*
 * Carries a platformType int with productNo, session, softwareVersion and version strings. It
 * matches EBikeUpgradeRequest except that it has one softwareVersion in place of two.
 */
package com.belrerio.mema.network.bean.request;

public class LDeviceUpgradeRequest {
    /**
     * A platformType that is never set stays 0.
     */
    private int platformType;
    private String productNo;
    private String session;
    private String softwareVersion;
    private String version;

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
