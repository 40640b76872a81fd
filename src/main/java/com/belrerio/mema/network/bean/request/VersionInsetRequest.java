/*
 * Holds a file URL, MAC, session value, status and product for a version record, with getters for
 * the URL, MAC and product so they can be read back.
 */
package com.belrerio.mema.network.bean.request;

public class VersionInsetRequest {
    private String fileTUrl;
    private String mac;
    private String session;
    private String status;
    private String product;
    /**
     * twoMes and twoMesEn have getters but no setters, so this class never assigns them and they
     * hold null unless filled from outside.
     */
    private String twoMes;
    private String twoMesEn;

    public String getFileTUrl() {
        return fileTUrl;
    }

    public void setFileTUrl(String fileTUrl) {
        this.fileTUrl = fileTUrl;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getTwoMes() {
        return twoMes;
    }

    public String getTwoMesEn() {
        return twoMesEn;
    }
}
