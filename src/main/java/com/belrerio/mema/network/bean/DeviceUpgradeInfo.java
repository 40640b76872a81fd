/*
 * Read-only firmware upgrade offer for one device: its MAC address, product number, new version
 * and software link, all Strings.
 */
package com.belrerio.mema.network.bean;

public class DeviceUpgradeInfo {
    private String mac;
    private String newVersion;
    private String productNo;
    private String softUrl;

    public String getMac() {
        return mac;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getSoftUrl() {
        return softUrl;
    }
}
