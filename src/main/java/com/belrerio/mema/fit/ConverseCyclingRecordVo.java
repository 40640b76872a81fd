/*
 * Plain holder for one converted sample. It is filled through setters and read back through
 * getters, with no checks or conversion in between. Coordinates are strings, while the measures
 * use different primitive types field by field (int, long, short, double). Any marker for a
 * missing value must therefore fit the type of its own field.
 */
package com.belrerio.mema.fit;

/**
 * 单条 FIT record 转换后的数据；数值未取到时为各自的 FIT 无效值
 */
public class ConverseCyclingRecordVo {
    /**
     * An int, so a wider timestamp has to be narrowed before it is stored.
     */
    private int timestamp;
    /**
     * Latitude and longitude keep whatever format and precision the caller of the setter produced.
     */
    private String latitude;
    private String longitude;
    /**
     * A long, unlike the int measures that follow.
     */
    private long distance;
    private double altitude;
    private int speed;
    private int power;
    private int lrBalance;
    private int motorPower;
    /**
     * Heart rate, cadence and temperature are shorts. A value above 32767 cast into them wraps
     * around instead of being stored.
     */
    private short hrm;
    private short cadence;
    private short temperature;
    /**
     * A double, so it can hold fractions, unlike the short temperature field.
     */
    private double coreTemperature;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getLrBalance() {
        return lrBalance;
    }

    public void setLrBalance(int lrBalance) {
        this.lrBalance = lrBalance;
    }

    public int getMotorPower() {
        return motorPower;
    }

    public void setMotorPower(int motorPower) {
        this.motorPower = motorPower;
    }

    public short getHrm() {
        return hrm;
    }

    public void setHrm(short hrm) {
        this.hrm = hrm;
    }

    public short getCadence() {
        return cadence;
    }

    public void setCadence(short cadence) {
        this.cadence = cadence;
    }

    public short getTemperature() {
        return temperature;
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public double getCoreTemperature() {
        return coreTemperature;
    }

    public void setCoreTemperature(double coreTemperature) {
        this.coreTemperature = coreTemperature;
    }
}
