/*
 * Gathers a device log upload as strings: app and phone details, the device's mac and serial
 * number, a position, the log itself as a file string or a URL, and a session. It has setters only
 * and does no validation.
 */
package com.belrerio.mema.network.bean.request;

public class BleLogRequest {
    private String appVersion;
    private String latlon;
    /**
     * logFile and logUrl are separate fields, and this class does not require one or the other.
     */
    private String logFile;
    private String logUrl;
    private String mac;
    private String phoneModel;
    private String phoneSysVersion;
    private String phoneType;
    private String serialNum;
    private String session;
    private String software;
    /**
     * The setter for eModel is named seteModel, matching the field name exactly as it is written.
     */
    private String eModel;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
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

    public void seteModel(String eModel) {
        this.eModel = eModel;
    }
}
