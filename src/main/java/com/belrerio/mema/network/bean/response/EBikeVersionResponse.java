/*
 * Holds version details with two download URL strings, bleUrl and gdUrl, plus a productNo, a
 * softwareVersion and the enDesc and chDesc description strings. It has the same fields as
 * DeviceUpgradeResponse, except that the single softwareUrl is replaced by these two URLs. Each
 * accessor only reads or writes its own field.
 */
package com.belrerio.mema.network.bean.response;

public class EBikeVersionResponse {
    private String bleUrl;
    private String gdUrl;
    private String productNo;
    private String softwareVersion;
    private String enDesc;
    private String chDesc;

    public String getBleUrl() {
        return bleUrl;
    }

    public void setBleUrl(String bleUrl) {
        this.bleUrl = bleUrl;
    }

    public String getGdUrl() {
        return gdUrl;
    }

    public void setGdUrl(String gdUrl) {
        this.gdUrl = gdUrl;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getEnDesc() {
        return enDesc;
    }

    public void setEnDesc(String enDesc) {
        this.enDesc = enDesc;
    }

    public String getChDesc() {
        return chDesc;
    }

    public void setChDesc(String chDesc) {
        this.chDesc = chDesc;
    }
}
