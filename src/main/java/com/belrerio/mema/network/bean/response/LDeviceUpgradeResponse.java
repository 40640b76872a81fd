/*
 * A plain data holder for upgrade information about one product: a product number, a software
 * version and URL, and two description strings named for Chinese and English text. The accessors
 * only store and return values, with no validation or defaults, so unset fields read as null.
 */
package com.belrerio.mema.network.bean.response;

public class LDeviceUpgradeResponse {

    private String chDesc;
    private String enDesc;
    private String productNo;
    private String softwareUrl;
    private String softwareVersion;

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
