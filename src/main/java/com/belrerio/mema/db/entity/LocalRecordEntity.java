/*
 * Stores one sample of a recording, linked by primitive motionId, serverId and userId to its
 * owning records. Each measurement field, including time, distance, altitude, cadence, motorPower,
 * hr, power, speed, temperature, coreTemp and rise, is boxed, so a sample can omit any of them
 * independently. The point list latLon is held as strings by reference. Accessors only read and
 * write single fields, and the no-arg constructor leaves every measurement null and every id 0.
 */
package com.belrerio.mema.db.entity;

import java.util.List;

public class LocalRecordEntity {
    private Long id;
    /**
     * The three link ids are primitive and read 0 when unset, unlike id, which stays null until
     * assigned.
     */
    private long motionId;
    private long serverId;
    private long userId;
    /**
     * time is a boxed Long, so a sample can lack a timestamp; unboxing it while null throws
     * NullPointerException.
     */
    private Long time;
    /**
     * Boxed measurements separate a missing reading (null) from a zero reading. For example, a
     * sample built with only distance 1200 has cadence null, not 0, and adding cadence to a total
     * without a null check throws.
     */
    private Integer lrBalance;
    /**
     * distance and rise are Long while altitude and coreTemp are Double, so code combining them
     * must convert types and check each one for null.
     */
    private Long distance;
    private Double altitude;
    private Integer cadence;
    private Integer motorPower;
    /**
     * hr is a boxed Integer stored as given, with no range check.
     */
    private Integer hr;
    /**
     * latLon keeps the list reference it is given, and the getter returns that same list, so
     * changes through either side are shared.
     */
    private List<String> latLon;
    private Integer power;
    private Integer speed;
    private Integer temperature;
    private Double coreTemp;
    private Long rise;

    /**
     * The 17 arguments follow field order, with several Integer parameters in a row, so a
     * misplaced value still compiles.
     */
    public LocalRecordEntity(Long id, long motionId, long serverId, long userId, Long time, Integer lrBalance, Long distance, Double altitude, Integer cadence, Integer motorPower, Integer hr, List<String> latLon, Integer power, Integer speed, Integer temperature, Double coreTemp, Long rise) {
        this.id = id;
        this.motionId = motionId;
        this.serverId = serverId;
        this.userId = userId;
        this.time = time;
        this.lrBalance = lrBalance;
        this.distance = distance;
        this.altitude = altitude;
        this.cadence = cadence;
        this.motorPower = motorPower;
        this.hr = hr;
        this.latLon = latLon;
        this.power = power;
        this.speed = speed;
        this.temperature = temperature;
        this.coreTemp = coreTemp;
        this.rise = rise;
    }

    public LocalRecordEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMotionId() {
        return this.motionId;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public long getServerId() {
        return this.serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the boxed value, which may be null for a sample recorded without a time.
     */
    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getLrBalance() {
        return this.lrBalance;
    }

    public void setLrBalance(Integer lrBalance) {
        this.lrBalance = lrBalance;
    }

    public Long getDistance() {
        return this.distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Integer getCadence() {
        return this.cadence;
    }

    public void setCadence(Integer cadence) {
        this.cadence = cadence;
    }

    public Integer getMotorPower() {
        return this.motorPower;
    }

    public void setMotorPower(Integer motorPower) {
        this.motorPower = motorPower;
    }

    public Integer getHr() {
        return this.hr;
    }

    public void setHr(Integer hr) {
        this.hr = hr;
    }

    public List<String> getLatLon() {
        return this.latLon;
    }

    public void setLatLon(List<String> latLon) {
        this.latLon = latLon;
    }

    public Integer getPower() {
        return this.power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getSpeed() {
        return this.speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getTemperature() {
        return this.temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Double getCoreTemp() {
        return this.coreTemp;
    }

    public void setCoreTemp(Double coreTemp) {
        this.coreTemp = coreTemp;
    }

    public Long getRise() {
        return this.rise;
    }

    public void setRise(Long rise) {
        this.rise = rise;
    }
}
