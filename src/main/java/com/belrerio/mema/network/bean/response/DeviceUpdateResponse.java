/*
 * Carries a device update URL and its message text in two forms, twoMes and twoMesEn, read through
 * getters.
 */
package com.belrerio.mema.network.bean.response;

public class DeviceUpdateResponse {
    private String twoUrl;
    private String twoMes;
    private String twoMesEn;

    public String getTwoUrl() {
        return twoUrl;
    }

    public String getTwoMes() {
        return twoMes;
    }

    public String getTwoMesEn() {
        return twoMesEn;
    }
}
