/*
 * One sensor found during a scan: a float reading, a name, an integer key and type, and a ble
 * flag. All fields are settable and unchecked.
 */
package com.belrerio.mema.bean;

public class ScanSensorBean {
    private float value;
    private String name;
    private int sensorKey;
    private int sensorType;
    /**
     * ble defaults to false, so a bean whose flag was never set reads as a non-ble sensor.
     */
    private boolean ble;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSensorKey() {
        return sensorKey;
    }

    public void setSensorKey(int sensorKey) {
        this.sensorKey = sensorKey;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public boolean isBle() {
        return ble;
    }

    public void setBle(boolean ble) {
        this.ble = ble;
    }
}
