/*
 * Carries one request's device and phone fields as plain mutable data: serial number, MAC, model
 * number, phone model, type and system version, software, a location string and a session, each
 * with a pass-through getter and setter.
 */
package com.belrerio.mema.network.bean.request;

public class AddLDeviceRequest {

    /**
     * The only primitive field; it reads 0 when never set, while the String fields read null.
     */
    private int eModel;
    private String latlon;
    private String mac;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String serialNum;
    private String session;
    /**
     * Same fields as ActivationLedRequest minus timeZone, and as AddEBikeRequest minus password
     * and status.
     */
    private String software;

    /**
     * Named geteModel and seteModel, keeping the field's own spelling.
     */
    public int geteModel() {
        return eModel;
    }

    public void seteModel(int eModel) {
        this.eModel = eModel;
    }

    public String getLatlon() {
        return latlon;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }
}
