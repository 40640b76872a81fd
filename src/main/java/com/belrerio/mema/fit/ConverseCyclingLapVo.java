/*
 * Holds one set of per-segment cycling figures as plain mutable fields, each with a getter and
 * setter and no logic of its own. Each setter stores its argument as given and the matching getter
 * returns it, so nothing is validated, converted or derived here. ConverseCyclingSessionVo keeps
 * instances of it in its lapList. The class implements Serializable, so its String, long[] and
 * boxed fields can go through Java serialization. toString renders every field as one string.
 */
package com.belrerio.mema.fit;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Fields come in two kinds. Primitives such as timestamp, distance, totalCalories, avgSpeed and
 * the three slope distances default to 0 and cannot show that a value is absent. The boxed Integer
 * and Double fields stay null until their setter runs, so callers must check for null before
 * unboxing, or arithmetic on them throws NullPointerException.
 */
public class ConverseCyclingLapVo implements Serializable {

    private long timestamp;
    /**
     * Start and end coordinates are kept as text, not numbers, and null is allowed. Nothing here
     * parses or checks them, so whatever format a caller stores comes back unchanged.
     */
    private String sLatitude;
    private String sLongitude;
    private String eLatitude;
    private String eLongitude;
    private long totalTime;
    private long activityTime;
    private long distance;

    /**
     * Neither zone array has a fixed length in this class. The setter keeps the caller's array
     * reference, so later writes into that array, or into the one returned by the getter, change
     * this object too.
     */
    private long[] hrmZone;
    private long[] powerZone;

    private int totalCalories;

    /**
     * avgSpeed and maxSpeed are double here, while the session class keeps int speeds. Moving a
     * lap value into a session therefore needs an explicit cast that drops the fraction, e.g. 7.9
     * becomes 7.
     */
    private double avgSpeed;
    private double maxSpeed;
    /**
     * totalAvgSpeed is a boxed Double next to the primitive avgSpeed. It can be left null to mark
     * no value, whereas avgSpeed always reads 0.0 when unset.
     */
    private Double totalAvgSpeed;


    private Integer avgPower;
    private Integer maxPower;
    private Integer avgMotorPower;
    private Integer maxMotorPower;

    private Integer ascent;
    private Integer descent;
    /**
     * Altitude average and extremes are all Double here, while the session class stores its
     * average altitude as a primitive int.
     */
    private Double avgAltitude;
    private Double maxAltitude;
    private Double minAltitude;

    private Integer avgHrm;
    private Integer maxHrm;
    private Integer minHrm;

    private Integer avgCadence;
    private Integer maxCadence;

    private Integer avgTemperature;
    private Integer maxTemperature;
    private Integer minTemperature;

    /**
     * The three slope distances are independent primitives. Nothing here ties their sum to
     * distance, so any agreement between them depends on the code that fills them.
     */
    private long uphillDistance;
    private long downhillDistance;
    private long flatDistance;
    private Integer maxPosVerticalSpeed;
    private Integer maxNegVerticalSpeed;
    private Integer maxPosGrade;
    private Integer avgPosGrade;
    private Integer maxNegGrade;
    private Integer avgNegGrade;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The lowercase letter after get follows JavaBeans naming for a property that starts with one
     * lowercase letter followed by an uppercase one, so introspection reports the property as
     * sLatitude. Renaming it to getSLatitude would change the property name to SLatitude. The same
     * holds for the other three coordinate accessors.
     */
    public String getsLatitude() {
        return sLatitude;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public String getsLongitude() {
        return sLongitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public String geteLatitude() {
        return eLatitude;
    }

    public void seteLatitude(String eLatitude) {
        this.eLatitude = eLatitude;
    }

    public String geteLongitude() {
        return eLongitude;
    }

    public void seteLongitude(String eLongitude) {
        this.eLongitude = eLongitude;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long[] getHrmZone() {
        return hrmZone;
    }

    public void setHrmZone(long[] hrmZone) {
        this.hrmZone = hrmZone;
    }

    public long[] getPowerZone() {
        return powerZone;
    }

    public void setPowerZone(long[] powerZone) {
        this.powerZone = powerZone;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    /**
     * totalCalories is an int, so it reads 0 both when unset and when a caller stores zero.
     */
    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Double getTotalAvgSpeed() {
        return totalAvgSpeed;
    }

    public void setTotalAvgSpeed(Double totalAvgSpeed) {
        this.totalAvgSpeed = totalAvgSpeed;
    }

    public Integer getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(Integer avgPower) {
        this.avgPower = avgPower;
    }

    public Integer getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(Integer maxPower) {
        this.maxPower = maxPower;
    }

    public Integer getAscent() {
        return ascent;
    }

    public void setAscent(Integer ascent) {
        this.ascent = ascent;
    }

    public Integer getDescent() {
        return descent;
    }

    public void setDescent(Integer descent) {
        this.descent = descent;
    }

    public Double getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(Double avgAltitude) {
        this.avgAltitude = avgAltitude;
    }

    public Double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(Double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public Double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(Double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public Integer getAvgHrm() {
        return avgHrm;
    }

    public void setAvgHrm(Integer avgHrm) {
        this.avgHrm = avgHrm;
    }

    public Integer getMaxHrm() {
        return maxHrm;
    }

    public void setMaxHrm(Integer maxHrm) {
        this.maxHrm = maxHrm;
    }

    public Integer getMinHrm() {
        return minHrm;
    }

    public void setMinHrm(Integer minHrm) {
        this.minHrm = minHrm;
    }

    public Integer getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(Integer avgCadence) {
        this.avgCadence = avgCadence;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(Integer maxCadence) {
        this.maxCadence = maxCadence;
    }

    public Integer getAvgTemperature() {
        return avgTemperature;
    }

    public void setAvgTemperature(Integer avgTemperature) {
        this.avgTemperature = avgTemperature;
    }

    public Integer getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(Integer maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public Integer getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(Integer minTemperature) {
        this.minTemperature = minTemperature;
    }

    public long getUphillDistance() {
        return uphillDistance;
    }

    public void setUphillDistance(long uphillDistance) {
        this.uphillDistance = uphillDistance;
    }

    public long getDownhillDistance() {
        return downhillDistance;
    }

    public void setDownhillDistance(long downhillDistance) {
        this.downhillDistance = downhillDistance;
    }

    public long getFlatDistance() {
        return flatDistance;
    }

    public void setFlatDistance(long flatDistance) {
        this.flatDistance = flatDistance;
    }

    public Integer getMaxPosVerticalSpeed() {
        return maxPosVerticalSpeed;
    }

    public void setMaxPosVerticalSpeed(Integer maxPosVerticalSpeed) {
        this.maxPosVerticalSpeed = maxPosVerticalSpeed;
    }

    public Integer getMaxNegVerticalSpeed() {
        return maxNegVerticalSpeed;
    }

    public void setMaxNegVerticalSpeed(Integer maxNegVerticalSpeed) {
        this.maxNegVerticalSpeed = maxNegVerticalSpeed;
    }

    public Integer getMaxPosGrade() {
        return maxPosGrade;
    }

    public void setMaxPosGrade(Integer maxPosGrade) {
        this.maxPosGrade = maxPosGrade;
    }

    public Integer getAvgPosGrade() {
        return avgPosGrade;
    }

    public void setAvgPosGrade(Integer avgPosGrade) {
        this.avgPosGrade = avgPosGrade;
    }

    public Integer getMaxNegGrade() {
        return maxNegGrade;
    }

    public void setMaxNegGrade(Integer maxNegGrade) {
        this.maxNegGrade = maxNegGrade;
    }

    public Integer getAvgNegGrade() {
        return avgNegGrade;
    }

    public void setAvgNegGrade(Integer avgNegGrade) {
        this.avgNegGrade = avgNegGrade;
    }

    public Integer getAvgMotorPower() {
        return avgMotorPower;
    }

    public void setAvgMotorPower(Integer avgMotorPower) {
        this.avgMotorPower = avgMotorPower;
    }

    public Integer getMaxMotorPower() {
        return maxMotorPower;
    }

    public void setMaxMotorPower(Integer maxMotorPower) {
        this.maxMotorPower = maxMotorPower;
    }

    /**
     * Builds the text by concatenating fields in declaration order. The two zone arrays go through
     * Arrays.toString, so their elements are printed rather than an array identity, and a null
     * array prints as null. Null String and boxed fields also print as null, with coordinate
     * values wrapped in single quotes, e.g. sLatitude='null'.
     */
    @Override
    public String toString() {
        return "ConverseCyclingLapVo{" +
                "timestamp=" + timestamp +
                ", sLatitude='" + sLatitude + '\'' +
                ", sLongitude='" + sLongitude + '\'' +
                ", eLatitude='" + eLatitude + '\'' +
                ", eLongitude='" + eLongitude + '\'' +
                ", totalTime=" + totalTime +
                ", activityTime=" + activityTime +
                ", distance=" + distance +
                ", hrmZone=" + Arrays.toString(hrmZone) +
                ", powerZone=" + Arrays.toString(powerZone) +
                ", totalCalories=" + totalCalories +
                ", avgSpeed=" + avgSpeed +
                ", maxSpeed=" + maxSpeed +
                ", totalAvgSpeed=" + totalAvgSpeed +
                ", avgPower=" + avgPower +
                ", maxPower=" + maxPower +
                ", avgMotorPower=" + avgMotorPower +
                ", maxMotorPower=" + maxMotorPower +
                ", ascent=" + ascent +
                ", descent=" + descent +
                ", avgAltitude=" + avgAltitude +
                ", maxAltitude=" + maxAltitude +
                ", minAltitude=" + minAltitude +
                ", avgHrm=" + avgHrm +
                ", maxHrm=" + maxHrm +
                ", minHrm=" + minHrm +
                ", avgCadence=" + avgCadence +
                ", maxCadence=" + maxCadence +
                ", avgTemperature=" + avgTemperature +
                ", maxTemperature=" + maxTemperature +
                ", minTemperature=" + minTemperature +
                ", uphillDistance=" + uphillDistance +
                ", downhillDistance=" + downhillDistance +
                ", flatDistance=" + flatDistance +
                ", maxPosVerticalSpeed=" + maxPosVerticalSpeed +
                ", maxNegVerticalSpeed=" + maxNegVerticalSpeed +
                ", maxPosGrade=" + maxPosGrade +
                ", avgPosGrade=" + avgPosGrade +
                ", maxNegGrade=" + maxNegGrade +
                ", avgNegGrade=" + avgNegGrade +
                '}';
    }
}
