/*
 * Holds one snapshot of live ride values as ints: speed, cadence, hrm, power, power_bal, six avgP
 * averages named for windows from 5 s to 30 min, and PWR. Only speed, cadence, hrm and power have
 * setters. power_bal, the avgP fields and PWR are exposed through getters only, so through this
 * class they keep their default of 0. No units or scaling are fixed here.
 */
package com.belrerio.mema.ble.sensor;

public class RealtimeBean {
    private int speed;
    private int cadence;
    private int hrm;
    private int power;
    private int power_bal;
    private int avgP5s;
    private int avgP10s;
    private int avgP30s;
    private int avgP60s;
    private int avgP5m;
    private int avgP30m;
    private int PWR;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getHrm() {
        return hrm;
    }

    public void setHrm(int hrm) {
        this.hrm = hrm;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getPower_bal() {
        return power_bal;
    }

    public int getAvgP5s() {
        return avgP5s;
    }

    public int getAvgP10s() {
        return avgP10s;
    }

    public int getAvgP30s() {
        return avgP30s;
    }

    public int getAvgP60s() {
        return avgP60s;
    }

    public int getAvgP5m() {
        return avgP5m;
    }

    public int getAvgP30m() {
        return avgP30m;
    }

    public int getPWR() {
        return PWR;
    }
}
