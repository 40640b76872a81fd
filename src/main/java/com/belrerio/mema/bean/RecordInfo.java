/*
 * One recorded sample: altitude, cadence, distance, hrm, power, temperature, speed and time. All
 * are boxed, so a missing reading stays null rather than becoming zero.
 */
package com.belrerio.mema.bean;

public class RecordInfo {
    /**
     * altitude is the only Double; the other measurements are Integer or Long, so only altitude
     * keeps fractional values.
     */
    private Double altitude;
    private Integer cadence;
    private Long distance;
    private Integer hrm;
    private Integer power;
    private Integer temperature;
    private Integer speed;
    /**
     * time has only a setter, so nothing in this class reads it back.
     */
    private Long time;

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Integer getCadence() {
        return cadence;
    }

    public void setCadence(Integer cadence) {
        this.cadence = cadence;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Integer getHrm() {
        return hrm;
    }

    public void setHrm(Integer hrm) {
        this.hrm = hrm;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
