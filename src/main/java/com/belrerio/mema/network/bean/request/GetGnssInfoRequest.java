/*
 * Collects ten strings: lat and lon, the device mac and serial number, the phone model, system
 * version and type, software, eModel and a session. Each has its own setter and stays null until
 * that setter runs.
 */
package com.belrerio.mema.network.bean.request;

public class GetGnssInfoRequest {
    /**
     * lat and lon are strings, so their format is whatever the caller passes; no range check
     * applies.
     */
    private String lat;
    private String lon;
    private String mac;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String serialNum;
    private String session;
    private String software;
    private String eModel;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    /**
     * The setter for eModel is spelled seteModel, so callers must use that exact name.
     */
    public void seteModel(String eModel) {
        this.eModel = eModel;
    }
}
