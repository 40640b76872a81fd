/*
 * Collects thirteen string values that describe a device and its software versions. Each is set
 * one at a time, none is checked, and any field never set stays null. Nothing in the class ties
 * the fields together or reads them back, so whoever fills it must set every value the receiving
 * side needs.
 */
package com.belrerio.mema.network.bean.request;

public class DeviceUpdateRequest {
    private String agreement;
    /**
     * Stored as an opaque string; no structure is imposed on it or checked here.
     */
    private String attachPara;
    private String bluetoothId;
    private String bootTV;
    private String deviceSoftwareTV;
    private String flib;
    private String hardwareTV;
    private String plib;
    private String product;
    private String sdkTV;
    private String session;
    /**
     * softTV and softwareTV are separate fields with separate setters, so setting one leaves the
     * other unchanged.
     */
    private String softTV;
    private String softwareTV;

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public void setAttachPara(String attachPara) {
        this.attachPara = attachPara;
    }

    public void setBluetoothId(String bluetoothId) {
        this.bluetoothId = bluetoothId;
    }

    public void setBootTV(String bootTV) {
        this.bootTV = bootTV;
    }

    public void setDeviceSoftwareTV(String deviceSoftwareTV) {
        this.deviceSoftwareTV = deviceSoftwareTV;
    }

    public void setFlib(String flib) {
        this.flib = flib;
    }

    public void setHardwareTV(String hardwareTV) {
        this.hardwareTV = hardwareTV;
    }

    public void setPlib(String plib) {
        this.plib = plib;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSdkTV(String sdkTV) {
        this.sdkTV = sdkTV;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSoftTV(String softTV) {
        this.softTV = softTV;
    }

    public void setSoftwareTV(String softwareTV) {
        this.softwareTV = softwareTV;
    }
}
