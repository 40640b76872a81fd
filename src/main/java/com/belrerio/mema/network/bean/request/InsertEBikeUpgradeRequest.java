/*
 * Records one upgrade as eleven strings: bleUrl and gdUrl, the device mac and serial number, the
 * old and new versions, the phone model, system version and type, the product number and a
 * session. Every value is set one at a time, and a value never set stays null.
 */
package com.belrerio.mema.network.bean.request;

public class InsertEBikeUpgradeRequest {
    private String bleUrl;
    private String gdUrl;
    private String mac;
    private String newVersion;
    /**
     * oldVersion and newVersion are stored side by side and never compared, so equal or reversed
     * values pass through unchanged.
     */
    private String oldVersion;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    /**
     * productNo is a String here, while LedUpgradeVersionRequest and GetLDevicePageInfoRequest
     * keep productNo as an int.
     */
    private String productNo;
    private String serialNum;
    private String session;

    public void setBleUrl(String bleUrl) {
        this.bleUrl = bleUrl;
    }

    public void setGdUrl(String gdUrl) {
        this.gdUrl = gdUrl;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneSysVersion(String phoneSysVersion) {
        this.phoneSysVersion = phoneSysVersion;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
