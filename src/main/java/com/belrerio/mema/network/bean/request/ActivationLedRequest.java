/*
 * Gathers the fields for one request as plain mutable data: the device's serial number, MAC and
 * model number, the phone's model, type and system version, a software string, a location string,
 * a session and an integer time zone. Setters store each value as given, without checks, and
 * getters return it unchanged.
 */
package com.belrerio.mema.network.bean.request;

public class ActivationLedRequest {

    /**
     * Primitive int, so it reads 0 rather than absent when never set; the same holds for timeZone,
     * while every String field reads null.
     */
    private int eModel;
    private String latlon;
    private String mac;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String serialNum;
    private String session;
    private String software;
    /**
     * Apart from this field, the field set matches AddLDeviceRequest exactly.
     */
    private int timeZone;

    /**
     * Accessor names keep the field's own spelling, geteModel and seteModel, rather than
     * capitalising its first letter.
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

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
