/*
 * One core-temperature sample with a distance, a time and a decimal value. All three are boxed, so
 * a missing one stays null.
 */
package com.belrerio.mema.bean;

public class CoreTempVos {
    private Long distance;
    private Long time;
    private Double value;

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
