/*
 * A plain data holder for a device upgrade record. It holds the device identity (mac, serial
 * number, product number), the old and new version strings, the phone's model, system version and
 * type, a session value and a software URL. Each field has one getter and one setter that store
 * and return the value unchanged. Nothing is defaulted or checked, so any field that is never set
 * reads as null.
 */
package com.belrerio.mema.network.bean.request;

public class InsertLDeviceUpgradeRequest {

    /**
     * All ten fields are strings, versions and serial number included, so no numeric range or
     * format is enforced here; callers must supply values already in the form they need.
     */
    private String mac;
    private String newVersion;
    private String oldVersion;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String productNo;
    private String serialNum;
    private String session;
    private String softUrl;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneSysVersion() {
        return phoneSysVersion;
    }

    public void setPhoneSysVersion(String phoneSysVersion) {
        this.phoneSysVersion = phoneSysVersion;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getSoftUrl() {
        return softUrl;
    }

    public void setSoftUrl(String softUrl) {
        this.softUrl = softUrl;
    }
}
