/*
 * Mutable bean describing one sensor tied to a user id: MAC address, name, type, connection
 * status, wheel value and a bike-trainer flag. Values pass through unchecked. The eight-argument
 * constructor is positional, and its three ints in a row (sensorType, connectStatus, wheelValue)
 * can be swapped without a compile error.
 */
package com.belrerio.mema.db.entity;

public class SensorEntity {
    private Long id;
    private long userId;
    /**
     * Held as a String with no format check, so any comparison against it is an exact string
     * comparison, case included.
     */
    private String macAddress;
    private String sensorName;
    private int sensorType;
    private int connectStatus;
    private int wheelValue;
    private boolean isBikeTrainer;

    public SensorEntity(Long id, long userId, String macAddress, String sensorName, int sensorType, int connectStatus, int wheelValue, boolean isBikeTrainer) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
        this.sensorName = sensorName;
        this.sensorType = sensorType;
        this.connectStatus = connectStatus;
        this.wheelValue = wheelValue;
        this.isBikeTrainer = isBikeTrainer;
    }

    public SensorEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSensorName() {
        return this.sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getSensorType() {
        return this.sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getConnectStatus() {
        return this.connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getWheelValue() {
        return this.wheelValue;
    }

    public void setWheelValue(int wheelValue) {
        this.wheelValue = wheelValue;
    }

    /**
     * Named getIsBikeTrainer rather than isBikeTrainer, so JavaBeans introspection treats it as a
     * property called isBikeTrainer. Renaming this getter or its setter changes that property
     * name.
     */
    public boolean getIsBikeTrainer() {
        return this.isBikeTrainer;
    }

    public void setIsBikeTrainer(boolean isBikeTrainer) {
        this.isBikeTrainer = isBikeTrainer;
    }
}
