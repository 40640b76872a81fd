/*
 * Carries the result of a power calibration request for one sensor, pairing the sensor key with a
 * numeric result code.
 */
package com.belrerio.mema.eventbus;

/**
 * 功率校准
 */
public class AdjustPowerEvent {
    private int sensorKey;//传感器id
    private int result;// 1:表示成功，0:不支持，2:连接状态

    public int getSensorKey() {
        return sensorKey;
    }

    public void setSensorKey(int sensorKey) {
        this.sensorKey = sensorKey;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
