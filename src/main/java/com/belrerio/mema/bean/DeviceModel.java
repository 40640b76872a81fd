/*
 * Holds the state of one device: power, product number, progress, fault text, device and Bluetooth
 * status, maintenance counters, update status, address and a repair flag. Each field has a getter
 * and a setter.
 */
package com.belrerio.mema.bean;

public class DeviceModel {
    private int power;
    private String productNo;
    /**
     * progress, fault, updateStatus and isRepair are also public, so they can change without going
     * through their setters.
     */
    public int progress;
    public String fault;
    private int deviceStatus;
    private boolean bleStatus;
    private int maintainState;
    public int updateStatus;
    private int commonMaintain;
    private int wholeMaintain;
    private String mac;
    /**
     * The field and its getter share the name isRepair, while the setter is setRepair, so
     * accessor-based tools see a boolean property named repair.
     */
    public boolean isRepair;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFault() {
        return fault;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public boolean isBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(boolean bleStatus) {
        this.bleStatus = bleStatus;
    }

    public int getMaintainState() {
        return maintainState;
    }

    public void setMaintainState(int maintainState) {
        this.maintainState = maintainState;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getCommonMaintain() {
        return commonMaintain;
    }

    public void setCommonMaintain(int commonMaintain) {
        this.commonMaintain = commonMaintain;
    }

    public int getWholeMaintain() {
        return wholeMaintain;
    }

    public void setWholeMaintain(int wholeMaintain) {
        this.wholeMaintain = wholeMaintain;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isRepair() {
        return isRepair;
    }

    public void setRepair(boolean isRepair) {
        this.isRepair = isRepair;
    }
}
