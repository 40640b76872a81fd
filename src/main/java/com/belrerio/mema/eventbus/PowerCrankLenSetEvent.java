/*
 * Reports the outcome of setting crank length on a sensor, holding only the sensor key and result
 * code, not the length.
 */
package com.belrerio.mema.eventbus;

/**
 * 曲柄长度设置
 */
public class PowerCrankLenSetEvent {
    private int sensorKey;//传感器id
    private int result;// 1:表示成功，0:不支持，2:连接状态

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSensorKey() {
        return sensorKey;
    }

    public void setSensorKey(int sensorKey) {
        this.sensorKey = sensorKey;
    }
}
