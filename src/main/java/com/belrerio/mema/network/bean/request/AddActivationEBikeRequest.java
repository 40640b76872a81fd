/*
 * Bundles the values for one request as plain mutable data: the same device, phone, location,
 * software, session and time zone fields as ActivationLedRequest, plus a password and a status
 * string. Each field has one getter and one setter that pass the value through unchanged.
 */
package com.belrerio.mema.network.bean.request;

public class AddActivationEBikeRequest {

    private int eModel;
    private String latlon;
    private String mac;
    /**
     * Password and status are the only fields this class has beyond ActivationLedRequest.
     */
    private String password;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String serialNum;
    private String session;
    private String software;
    /**
     * Status is a String, so the type itself places no limit on which values it can hold.
     */
    private String status;
    /**
     * Apart from this field, the field set matches AddEBikeRequest; as a primitive int it reads 0
     * when never set.
     */
    private int timeZone;

    /**
     * The timeZone accessors come first, out of field order; their position has no effect on how
     * values are stored or returned.
     */
    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * geteModel and seteModel keep the field's lowercase first letter, as in the other request
     * classes here.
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
