/*
 * Carries two software version strings, a platformType int, a product number string, a session and
 * a version string for one query.
 */
package com.belrerio.mema.network.bean.request;

public class EBikeUpgradeRequest {
    /**
     * bleSoftwareVersion and gdSoftwareVersion are independent, so either can be set without the
     * other, and the one left unset stays null.
     */
    private String bleSoftwareVersion;
    private String gdSoftwareVersion;
    /**
     * An int, so leaving platformType unset gives 0 rather than an absent value.
     */
    private int platformType;
    private String productNo;
    private String session;
    private String version;

    public void setBleSoftwareVersion(String bleSoftwareVersion) {
        this.bleSoftwareVersion = bleSoftwareVersion;
    }

    public void setGdSoftwareVersion(String gdSoftwareVersion) {
        this.gdSoftwareVersion = gdSoftwareVersion;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
