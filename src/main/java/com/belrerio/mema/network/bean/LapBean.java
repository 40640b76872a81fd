/*
 * Statistics of one lap of a ride: distance, end coordinates and time; averages and maxima of
 * cadence, heart rate, power, motor power, speed and temperature; altitude range, grades, vertical
 * speeds, ascent, descent, calories and running totals. Almost every value is boxed, so null marks
 * a value that was never filled, while distanceSum and timestamp are primitives that start at 0.
 * Only distance, activityTime, avgSpeed, distanceSum and timestamp can be written after loading.
 */
package com.belrerio.mema.network.bean;

public class LapBean {
    /**
     * distance is an Integer while totalDistance is a Double and distanceSum an int, so combining
     * them needs conversions and a null check on the boxed ones.
     */
    private Integer distance;
    /**
     * The end coordinates are Strings, not numbers, and are null when absent.
     */
    private String eLatitude;
    private String eLongitude;
    /**
     * activityTime and totalTime are boxed Longs; unboxing either into a long while it is null
     * throws NullPointerException.
     */
    private Long activityTime;
    private Integer avgCadence;
    private Integer avgHrm;
    private Integer avgMotorPower;
    private Integer avgPower;
    private Double avgSpeed;
    private Double maxAltitude;
    private Integer maxCadence;
    private Integer maxHrm;
    private Integer maxMotorPower;
    private Integer maxPower;
    private Double minAltitude;
    private Integer totalCalories;
    private Double ascent;
    private Double avgNegGrade;
    private Double avgPosGrade;
    private Double avgTemperature;
    private Double descent;
    /**
     * distanceSum reads 0, never null, until setDistanceSum stores a value, and as an int it holds
     * at most 2147483647.
     */
    private int distanceSum;
    private Double maxNegGrade;
    private Double maxNegVerticalSpeed;
    private Double maxPosGrade;
    private Double maxPosVerticalSpeed;
    private Double maxSpeed;
    private Double maxTemperature;
    private Double totalAvgSpeed;
    private Double totalDistance;
    private Long totalTime;
    /**
     * timestamp is a primitive long and stays 0 until setTimestamp is called.
     */
    private long timestamp;

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String geteLatitude() {
        return eLatitude;
    }

    public String geteLongitude() {
        return eLongitude;
    }

    public Long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(Long activityTime) {
        this.activityTime = activityTime;
    }

    public Integer getAvgCadence() {
        return avgCadence;
    }

    public Integer getAvgHrm() {
        return avgHrm;
    }

    public Integer getAvgMotorPower() {
        return avgMotorPower;
    }

    public Integer getAvgPower() {
        return avgPower;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    /**
     * Accepts null, which returns avgSpeed to its absent state.
     */
    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Double getMaxAltitude() {
        return maxAltitude;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public Integer getMaxHrm() {
        return maxHrm;
    }

    public Integer getMaxMotorPower() {
        return maxMotorPower;
    }

    public Integer getMaxPower() {
        return maxPower;
    }

    public Double getMinAltitude() {
        return minAltitude;
    }

    public Integer getTotalCalories() {
        return totalCalories;
    }

    public Double getAscent() {
        return ascent;
    }

    public Double getAvgNegGrade() {
        return avgNegGrade;
    }

    public Double getAvgPosGrade() {
        return avgPosGrade;
    }

    public Double getAvgTemperature() {
        return avgTemperature;
    }

    public Double getDescent() {
        return descent;
    }

    public int getDistanceSum() {
        return distanceSum;
    }

    public void setDistanceSum(int distanceSum) {
        this.distanceSum = distanceSum;
    }

    public Double getMaxNegGrade() {
        return maxNegGrade;
    }

    public Double getMaxNegVerticalSpeed() {
        return maxNegVerticalSpeed;
    }

    public Double getMaxPosGrade() {
        return maxPosGrade;
    }

    public Double getMaxPosVerticalSpeed() {
        return maxPosVerticalSpeed;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public Double getMaxTemperature() {
        return maxTemperature;
    }

    public Double getTotalAvgSpeed() {
        return totalAvgSpeed;
    }

    public Double getTotalDistance() {
        return totalDistance;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
