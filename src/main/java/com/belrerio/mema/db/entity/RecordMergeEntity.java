/*
 * Holds one record of measured values tied to a motionId, userId and int index, with a getter and
 * setter per field and no other logic. Every measurement is a boxed number, so a record can leave
 * any of them null when it has no value. The three keys are primitives and default to 0.
 */
package com.belrerio.mema.db.entity;

public class RecordMergeEntity {
    private Long id;
    private long motionId;
    private long userId;
    /**
     * Primitive, so two records built with the empty constructor both report index 0; nothing here
     * keeps indexes unique.
     */
    private int index;
    private Float speed;
    private Float altitude;
    /**
     * lat and lng are Integers, while latD and lngD further down are Doubles; the class stores
     * both pairs independently and never converts one into the other.
     */
    private Integer lat;
    private Integer lng;
    /**
     * Short holds -32768 to 32767 and the Byte temperature holds -128 to 127, so a caller that
     * narrows a larger value before setting it wraps silently; for example, (byte) 200 stores -56.
     */
    private Short cadence;
    private Short heartRate;
    private Integer power;
    private Byte temperature;
    private Float coreTemperature;
    private Short leftRightBalance;
    private Integer motorPower;
    private Float distance;
    private Double latD;
    private Double lngD;
    private Float grade;
    private Long timeStamp;

    /**
     * The twenty arguments are assigned in order. Several neighbours share a type, such as the
     * Shorts cadence and heartRate and the Doubles latD and lngD, so a swapped pair compiles and
     * is stored unnoticed.
     */
    public RecordMergeEntity(Long id, long motionId, long userId, int index, Float speed, Float altitude, Integer lat, Integer lng, Short cadence, Short heartRate, Integer power, Byte temperature, Float coreTemperature, Short leftRightBalance, Integer motorPower, Float distance, Double latD, Double lngD, Float grade, Long timeStamp) {
        this.id = id;
        this.motionId = motionId;
        this.userId = userId;
        this.index = index;
        this.speed = speed;
        this.altitude = altitude;
        this.lat = lat;
        this.lng = lng;
        this.cadence = cadence;
        this.heartRate = heartRate;
        this.power = power;
        this.temperature = temperature;
        this.coreTemperature = coreTemperature;
        this.leftRightBalance = leftRightBalance;
        this.motorPower = motorPower;
        this.distance = distance;
        this.latD = latD;
        this.lngD = lngD;
        this.grade = grade;
        this.timeStamp = timeStamp;
    }

    /**
     * Leaves every boxed field null, and motionId, userId and index 0.
     */
    public RecordMergeEntity() {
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

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Float getSpeed() {
        return this.speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getAltitude() {
        return this.altitude;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    public Integer getLat() {
        return this.lat;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public Integer getLng() {
        return this.lng;
    }

    public void setLng(Integer lng) {
        this.lng = lng;
    }

    public Short getCadence() {
        return this.cadence;
    }

    public void setCadence(Short cadence) {
        this.cadence = cadence;
    }

    /**
     * Returns the boxed value, which may be null; assigning a null value to a short throws
     * NullPointerException on unboxing, so test for null first.
     */
    public Short getHeartRate() {
        return this.heartRate;
    }

    public void setHeartRate(Short heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getPower() {
        return this.power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Byte getTemperature() {
        return this.temperature;
    }

    public void setTemperature(Byte temperature) {
        this.temperature = temperature;
    }

    public Float getCoreTemperature() {
        return this.coreTemperature;
    }

    public void setCoreTemperature(Float coreTemperature) {
        this.coreTemperature = coreTemperature;
    }

    public Short getLeftRightBalance() {
        return this.leftRightBalance;
    }

    public void setLeftRightBalance(Short leftRightBalance) {
        this.leftRightBalance = leftRightBalance;
    }

    public Integer getMotorPower() {
        return this.motorPower;
    }

    public void setMotorPower(Integer motorPower) {
        this.motorPower = motorPower;
    }

    public Float getDistance() {
        return this.distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Double getLatD() {
        return this.latD;
    }

    public void setLatD(Double latD) {
        this.latD = latD;
    }

    public Double getLngD() {
        return this.lngD;
    }

    public void setLngD(Double lngD) {
        this.lngD = lngD;
    }

    public Float getGrade() {
        return this.grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    /**
     * timeStamp is boxed like the measurements, so a record can exist without one.
     */
    public Long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
