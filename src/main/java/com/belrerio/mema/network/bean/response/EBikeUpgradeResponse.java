/*
 * Returns two URLs, bleUrl and gdUrl, together with the MAC and product number they belong to, all
 * as Strings.
 */
package com.belrerio.mema.network.bean.response;

public class EBikeUpgradeResponse {
    private String bleUrl;
    private String gdUrl;
    private String mac;
    private String productNo;

    public String getBleUrl() {
        return bleUrl;
    }

    public String getGdUrl() {
        return gdUrl;
    }

    public String getMac() {
        return mac;
    }

    public String getProductNo() {
        return productNo;
    }
}
