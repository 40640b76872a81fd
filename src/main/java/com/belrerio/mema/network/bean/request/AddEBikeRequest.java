/*
 * Holds the values for one request as plain mutable data: a device serial number, MAC and model
 * number, phone details, a software string, a location string, a session, a password and a status.
 * Getters and setters pass each value through unchanged.
 */
package com.belrerio.mema.network.bean.request;

public class AddEBikeRequest {

    /**
     * The only primitive field, so it reads 0 until set, while every other field is a String and
     * reads null.
     */
    private int eModel;
    private String latlon;
    private String mac;
    private String password;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String serialNum;
    private String session;
    private String software;
    /**
     * The field set equals AddActivationEBikeRequest without timeZone, and equals
     * AddLDeviceRequest plus password and status.
     */
    private String status;

    /**
     * Accessors keep the field's lowercase first letter as geteModel and seteModel.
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

    public String getPassword() {
        return password;
    }

    /**
     * Stored and returned exactly as given, like every other field in this class.
     */
    public void setPassword(String password) {
        this.password = password;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
