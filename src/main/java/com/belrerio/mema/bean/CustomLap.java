/*
 * Statistics for one lap: averages and maximums for cadence, heart rate, power, speed and
 * temperature, plus an altitude range, rise, descent, a lap number and a time. All fields are
 * primitives except avgSpeed, so unset numbers read as 0 and an unset avgSpeed reads as null.
 */
package com.belrerio.mema.bean;

public class CustomLap {
    private int avgCadence;
    private int avgHrm;
    private int avgPower;
    /**
     * avgSpeed is a String while maxSpeed is a long, so the two speeds can only be compared after
     * parsing.
     */
    private String avgSpeed;
    private int avgTemp;
    private int descent;
    /**
     * Nothing in this class ties the altitude range to rise and descent; each field is set on its
     * own.
     */
    private double maxAltitude;
    private int maxCadence;
    private int maxHrm;
    private int maxPower;
    private long maxSpeed;
    private int maxTemp;
    private double minAltitude;
    private int num;
    private int rise;
    private long time;

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgHrm() {
        return avgHrm;
    }

    public void setAvgHrm(int avgHrm) {
        this.avgHrm = avgHrm;
    }

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getAvgTemp() {
        return avgTemp;
    }

    public void setAvgTemp(int avgTemp) {
        this.avgTemp = avgTemp;
    }

    public int getDescent() {
        return descent;
    }

    public void setDescent(int descent) {
        this.descent = descent;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getMaxHrm() {
        return maxHrm;
    }

    public void setMaxHrm(int maxHrm) {
        this.maxHrm = maxHrm;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public long getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(long maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getRise() {
        return rise;
    }

    public void setRise(int rise) {
        this.rise = rise;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
