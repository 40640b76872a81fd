/*
 * One entry from a sensor scan list: name, MAC address, a check state, a sensor type and an
 * integer wheel value. All are plain fields with no validation.
 */
package com.belrerio.mema.bean;

public class SensorScanBean {
    private String sensorName;
    private String macAddress;
    /**
     * isCheck is an int rather than a boolean, so any value can be stored; the class does not
     * limit it to 0 or 1.
     */
    private int isCheck;
    private int sensorType;
    private int wheelValue;

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getWheelValue() {
        return wheelValue;
    }

    public void setWheelValue(int wheelValue) {
        this.wheelValue = wheelValue;
    }
}
