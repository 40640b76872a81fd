/*
 * Holds one sample as a boxed Long distance, a Long time and an Integer value, so each may be
 * null. Callers that unbox them must check first.
 */
package com.belrerio.mema.bean;

public class TemperatureVos {
    private Long distance;
    private Long time;
    private Integer value;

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

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
