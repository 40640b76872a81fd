/*
 * Holds a snapshot of bike readings and version details as plain strings: host and controller
 * identifiers with their hardware and software versions, plus mileage, battery level, voltage,
 * current, battery temperature and charge count. Every field is a String with no parsing or
 * validation, so values keep whatever format the sender used and are null until set. Each getter
 * returns the stored value directly.
 */
package com.belrerio.mema.eventbus;

public class BikeInfoEvent {
    /**
     * The host has three fields (serial number, hardware version, software version), and the ctrl
     * fields below repeat that set for the electric controller.
     */
    private String serialNum;//主机id
    private String hardwareVersion;//主机硬件
    private String softVersion;//主机软件
    private String ctrlSerialNumber;//电控id
    private String ctrlHardwareVersion;//电控硬件
    private String ctrlSoftVersion;//电控软件
    /**
     * Mileage and battery figures are kept as text, so any unit or decimal handling happens
     * wherever they are produced or shown.
     */
    private String totalMileage;//总里程
    private String batteryLevel;//电池量里程
    private String batteryVo;//电压
    private String impp;//电流
    private String batterySocTmp;//电池温度
    /**
     * The charge count is a String too, so convert it before doing arithmetic.
     */
    private String chargingTimes;//充电次数

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getCtrlSerialNumber() {
        return ctrlSerialNumber;
    }

    public void setCtrlSerialNumber(String ctrlSerialNumber) {
        this.ctrlSerialNumber = ctrlSerialNumber;
    }

    public String getCtrlHardwareVersion() {
        return ctrlHardwareVersion;
    }

    public void setCtrlHardwareVersion(String ctrlHardwareVersion) {
        this.ctrlHardwareVersion = ctrlHardwareVersion;
    }

    public String getCtrlSoftVersion() {
        return ctrlSoftVersion;
    }

    public void setCtrlSoftVersion(String ctrlSoftVersion) {
        this.ctrlSoftVersion = ctrlSoftVersion;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getBatteryVo() {
        return batteryVo;
    }

    public void setBatteryVo(String batteryVo) {
        this.batteryVo = batteryVo;
    }

    public String getImpp() {
        return impp;
    }

    public void setImpp(String impp) {
        this.impp = impp;
    }

    public String getBatterySocTmp() {
        return batterySocTmp;
    }

    public void setBatterySocTmp(String batterySocTmp) {
        this.batterySocTmp = batterySocTmp;
    }

    public String getChargingTimes() {
        return chargingTimes;
    }

    public void setChargingTimes(String chargingTimes) {
        this.chargingTimes = chargingTimes;
    }
}
