/*
 * Holds the upgrade details for a device: a productNo, a softwareVersion string, a softwareUrl
 * string and two description strings, enDesc and chDesc. All fields are strings with plain
 * accessors, so no version comparison or URL parsing is done here.
 */
package com.belrerio.mema.network.bean.response;

public class DeviceUpgradeResponse {

    private String productNo;
    private String softwareVersion;
    private String softwareUrl;
    private String enDesc;
    private String chDesc;

    public String getChDesc() {
        return chDesc;
    }

    public void setChDesc(String chDesc) {
        this.chDesc = chDesc;
    }

    public String getEnDesc() {
        return enDesc;
    }

    public void setEnDesc(String enDesc) {
        this.enDesc = enDesc;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getSoftwareUrl() {
        return softwareUrl;
    }

    public void setSoftwareUrl(String softwareUrl) {
        this.softwareUrl = softwareUrl;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
