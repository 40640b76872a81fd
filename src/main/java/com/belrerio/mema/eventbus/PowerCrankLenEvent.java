/*
 * Reports a crank length query for one sensor: the sensor key, a result code and the length in
 * millimetres.
 */
package com.belrerio.mema.eventbus;

/**
 * 曲柄长度获取
 */
public class PowerCrankLenEvent {
    private int sensorKey;//传感器id
    private int result;// 1:表示成功，0:不支持，2:连接状态
    /**
     * The field itself starts at 0; the 170 mm default is not applied here.
     */
    private int len;//表示曲柄的长度，默认是170mm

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

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
