/*
 * Snapshot of one sensor's live state: connection and ble flags, key, name, type, battery, wheel
 * value, and several mode and warning codes. Every field has a plain getter and setter with no
 * validation or cross-field rules. A caller can, for example, mark a bean connected while battery
 * is still zero. Ints default to 0, booleans to false, and sensorName to null until set.
 */
package com.belrerio.mema.bean;

public class SensorValueBean {
    private boolean connect;
    private int sensorKey;
    private int lockState;
    private int bikeLightMode;
    private String sensorName;
    private int type;
    /**
     * wheelValue is a float here but an int in SensorScanBean. Copying it there needs a cast that
     * drops the fraction, so 2.1f becomes 2.
     */
    private float wheelValue;
    private int laserMode;
    private int lightingMode;
    /**
     * battery is an unbounded int; the class does not clamp it to any range.
     */
    private int battery;
    private int warnShowMode;
    private boolean ble;
    /**
     * stop, sync and turn are independent booleans, and nothing prevents several of them being
     * true at once.
     */
    private boolean stop;
    private boolean sync;
    private boolean turn;
    /**
     * warnState, warnVoiceState and warnShowMode are separate int codes with no enforced relation
     * between them.
     */
    private int warnState;
    private int warnVoiceState;

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public int getSensorKey() {
        return sensorKey;
    }

    public void setSensorKey(int sensorKey) {
        this.sensorKey = sensorKey;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public int getBikeLightMode() {
        return bikeLightMode;
    }

    public void setBikeLightMode(int bikeLightMode) {
        this.bikeLightMode = bikeLightMode;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getWheelValue() {
        return wheelValue;
    }

    public void setWheelValue(float wheelValue) {
        this.wheelValue = wheelValue;
    }

    public int getLaserMode() {
        return laserMode;
    }

    public void setLaserMode(int laserMode) {
        this.laserMode = laserMode;
    }

    public int getLightingMode() {
        return lightingMode;
    }

    public void setLightingMode(int lightingMode) {
        this.lightingMode = lightingMode;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getWarnShowMode() {
        return warnShowMode;
    }

    public void setWarnShowMode(int warnShowMode) {
        this.warnShowMode = warnShowMode;
    }

    public boolean isBle() {
        return ble;
    }

    public void setBle(boolean ble) {
        this.ble = ble;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isTurn() {
        return turn;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }

    public int getWarnState() {
        return warnState;
    }

    public void setWarnState(int warnState) {
        this.warnState = warnState;
    }

    public int getWarnVoiceState() {
        return warnVoiceState;
    }

    public void setWarnVoiceState(int warnVoiceState) {
        this.warnVoiceState = warnVoiceState;
    }
}
