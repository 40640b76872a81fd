/*
 * Describes one vehicle detected by radar: a lane number, a warning level, a warning direction, a
 * speed, a distance from the rider's vehicle, and a timestamp. All values are ints except the long
 * timestamp, and nothing here checks their ranges or units.
 */
package com.belrerio.mema.bean;

/**
 * 雷达检测到的汽车
 */
public class RadarDetectionInfo {
    /**
     * 车道序号
     */
    private int carNo;
    /**
     * 报警等级
     */
    private int warnLev;
    /**
     * 警示方位
     */
    private int warnPos;
    /**
     * 车速
     */
    private int warnSpeed;
    /**
     * 距离本车距离
     */
    private int warnDistance;
    /**
     * 时间戳
     */
    private long timeStamp;

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public int getWarnLev() {
        return warnLev;
    }

    public void setWarnLev(int warnLev) {
        this.warnLev = warnLev;
    }

    /**
     * An int code for the warning direction; no values for it are defined in this class.
     */
    public int getWarnPos() {
        return warnPos;
    }

    public void setWarnPos(int warnPos) {
        this.warnPos = warnPos;
    }

    public int getWarnSpeed() {
        return warnSpeed;
    }

    public void setWarnSpeed(int warnSpeed) {
        this.warnSpeed = warnSpeed;
    }

    public int getWarnDistance() {
        return warnDistance;
    }

    public void setWarnDistance(int warnDistance) {
        this.warnDistance = warnDistance;
    }

    /**
     * A long, so it can hold a millisecond-sized count without overflow. Nothing here sets it
     * automatically; it stays 0 until setTimeStamp is called.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }


    /**
     * Prints five fields. timeStamp is not included, so two detections that differ only in time
     * print the same string.
     */
    @Override
    public String toString() {
        return "RadarDetectionInfo{" +
                "carNo=" + carNo +
                ", warnLev=" + warnLev +
                ", warnPos=" + warnPos +
                ", warnSpeed=" + warnSpeed +
                ", warnDistance=" + warnDistance +
                '}';
    }
}
