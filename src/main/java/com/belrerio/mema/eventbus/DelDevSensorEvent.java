/*
 * Reports a sensor deletion, carrying only the sensor key, which defaults to 0.
 */
package com.belrerio.mema.eventbus;

/**
 * 传感器删除结果返回
 */
public class DelDevSensorEvent {
    private int sensorKey;//传感器id


    public int getSensorKey() {
        return sensorKey;
    }

    public void setSensorKey(int sensorKey) {
        this.sensorKey = sensorKey;
    }
}
