/*
 * Holds a set of integer readings keyed by one macAddress string under a nullable Long id. It has
 * a twelve-argument constructor, a no-argument constructor and plain getters and setters, so any
 * meaning given to the integers comes from callers.
 */
package com.belrerio.mema.db.entity;

public class DeviceInformation {
    /**
     * Null until assigned; the int fields default to 0, which this class cannot tell apart from a
     * real value of 0.
     */
    private Long id;
    private String macAddress;
    private int protocolVer;
    private int attachPara;
    private int bTVer;
    private int devSoftInfo;
    private int fontLibVer;
    private int picLibVer;
    private int sdk;
    private int sd;
    private int language;
    private int unitType;

    /**
     * Ten consecutive int parameters follow macAddress, so a call that swaps two of them compiles
     * and stores both values under the wrong fields with no error.
     */
    public DeviceInformation(Long id, String macAddress, int protocolVer, int attachPara, int bTVer, int devSoftInfo, int fontLibVer, int picLibVer, int sdk, int sd, int language, int unitType) {
        this.id = id;
        this.macAddress = macAddress;
        this.protocolVer = protocolVer;
        this.attachPara = attachPara;
        this.bTVer = bTVer;
        this.devSoftInfo = devSoftInfo;
        this.fontLibVer = fontLibVer;
        this.picLibVer = picLibVer;
        this.sdk = sdk;
        this.sd = sd;
        this.language = language;
        this.unitType = unitType;
    }

    public DeviceInformation() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getProtocolVer() {
        return this.protocolVer;
    }

    public void setProtocolVer(int protocolVer) {
        this.protocolVer = protocolVer;
    }

    public int getAttachPara() {
        return this.attachPara;
    }

    public void setAttachPara(int attachPara) {
        this.attachPara = attachPara;
    }

    /**
     * The accessor pair is getBTVer/setBTVer, so bean tooling that derives property names from
     * accessors reports the property as BTVer, not bTVer.
     */
    public int getBTVer() {
        return this.bTVer;
    }

    public void setBTVer(int bTVer) {
        this.bTVer = bTVer;
    }

    public int getDevSoftInfo() {
        return this.devSoftInfo;
    }

    public void setDevSoftInfo(int devSoftInfo) {
        this.devSoftInfo = devSoftInfo;
    }

    public int getFontLibVer() {
        return this.fontLibVer;
    }

    public void setFontLibVer(int fontLibVer) {
        this.fontLibVer = fontLibVer;
    }

    public int getPicLibVer() {
        return this.picLibVer;
    }

    public void setPicLibVer(int picLibVer) {
        this.picLibVer = picLibVer;
    }

    public int getSdk() {
        return this.sdk;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public int getSd() {
        return this.sd;
    }

    public void setSd(int sd) {
        this.sd = sd;
    }

    public int getLanguage() {
        return this.language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getUnitType() {
        return this.unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }
}
