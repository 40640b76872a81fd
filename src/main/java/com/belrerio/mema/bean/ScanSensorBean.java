package com.belrerio.mema.bean;

public class ScanSensorBean {
    private float value;
    private String name;
    private int sensorKey;
    private int sensorType;
    private boolean ble;

    public float getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getSensorKey() {
        return sensorKey;
    }

    public int getSensorType() {
        return sensorType;
    }

    public boolean isBle() {
        return ble;
    }
}
