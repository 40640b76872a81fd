/*
 * Holds the summary of one activity as ints: times, distance, average and maximum speed, cadence,
 * heart rate and power, balance, calories, NP, IF, TSS and seven power-zone values. Only the four
 * avg/max pairs for speed, cadence, hrm and power have setters. Every other field has a getter
 * only and stays 0 through this class. No units or scaling are fixed here.
 */
package com.belrerio.mema.ble.sensor;

public class StatisticalBean {
    /**
     * activity_time, elapsed_time and dist_travelled are read-only here, and nothing relates
     * elapsed_time to activity_time.
     */
    private int activity_time;
    private int elapsed_time;
    private int dist_travelled;
    private int avg_speed;
    private int max_speed;
    private int avg_cadence;
    private int max_cadence;
    private int avg_hrm;
    private int max_hrm;
    /**
     * avg_bal has a getter but no setter, unlike the avg/max fields around it.
     */
    private int avg_bal;
    private int avg_power;
    private int max_power;
    private int calories;
    /**
     * NP, IF and TSS are plain ints, so any fractional part must already be scaled into the stored
     * value by whoever fills them.
     */
    private int NP;
    private int IF;
    private int TSS;
    /**
     * power_zone1 to power_zone7 are read-only here and have no setter.
     */
    private int power_zone1;
    private int power_zone2;
    private int power_zone3;
    private int power_zone4;
    private int power_zone5;
    private int power_zone6;
    private int power_zone7;

    public int getActivity_time() {
        return activity_time;
    }

    public int getElapsed_time() {
        return elapsed_time;
    }

    public int getDist_travelled() {
        return dist_travelled;
    }

    public int getAvg_speed() {
        return avg_speed;
    }

    public void setAvg_speed(int avg_speed) {
        this.avg_speed = avg_speed;
    }

    public int getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(int max_speed) {
        this.max_speed = max_speed;
    }

    public int getAvg_cadence() {
        return avg_cadence;
    }

    public void setAvg_cadence(int avg_cadence) {
        this.avg_cadence = avg_cadence;
    }

    public int getMax_cadence() {
        return max_cadence;
    }

    public void setMax_cadence(int max_cadence) {
        this.max_cadence = max_cadence;
    }

    public int getAvg_hrm() {
        return avg_hrm;
    }

    public void setAvg_hrm(int avg_hrm) {
        this.avg_hrm = avg_hrm;
    }

    public int getMax_hrm() {
        return max_hrm;
    }

    public void setMax_hrm(int max_hrm) {
        this.max_hrm = max_hrm;
    }

    public int getAvg_bal() {
        return avg_bal;
    }

    public int getAvg_power() {
        return avg_power;
    }

    public void setAvg_power(int avg_power) {
        this.avg_power = avg_power;
    }

    public int getMax_power() {
        return max_power;
    }

    public void setMax_power(int max_power) {
        this.max_power = max_power;
    }

    public int getCalories() {
        return calories;
    }

    public int getNP() {
        return NP;
    }

    public int getIF() {
        return IF;
    }

    public int getTSS() {
        return TSS;
    }

    public int getPower_zone1() {
        return power_zone1;
    }

    public int getPower_zone2() {
        return power_zone2;
    }

    public int getPower_zone3() {
        return power_zone3;
    }

    public int getPower_zone4() {
        return power_zone4;
    }

    public int getPower_zone5() {
        return power_zone5;
    }

    public int getPower_zone6() {
        return power_zone6;
    }

    public int getPower_zone7() {
        return power_zone7;
    }
}
