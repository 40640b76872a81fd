/*
 * Full summary of one recorded activity: dates and time zone, distance, speeds and times,
 * altitude, temperature, heart rate, cadence, power and motor power averages and maxima, best
 * average power over eleven windows, zone data and boundaries, grades, vertical speeds, calories,
 * work and training metrics, plus laps kept as one String. Nearly every field has a setter, so
 * code can fill or adjust an instance field by field. Boxed fields read null when never set. The
 * primitive ones (the dates, times, avgAltitude, timeZone, the zone types and motionType) read 0,
 * so for them 0 cannot be told apart from absent.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class MotionCyclingResponseVoBean {
    /**
     * distance is a Double here but an Integer in LapBean and an int in CommunityRecordInfo and
     * MergeRecordInfo; copying across needs a conversion, and Double.intValue truncates, so 1234.9
     * becomes 1234.
     */
    private Double distance;
    private Double avgSpeed;
    /**
     * activityDate is a primitive long, so an instance whose date was never set reads 0, not null,
     * and code testing for a missing date must compare with 0.
     */
    private long activityDate;
    /**
     * ascent and descent are Integers here while LapBean keeps them as Doubles; moving a LapBean
     * ascent of 12.7 in through intValue gives 12 and loses the fraction.
     */
    private Integer ascent;
    private long activityTime;
    private Double maxAltitude;
    private Double minAltitude;
    /**
     * timeType is a String here, matching MergeRecordInfo, but an int in CommunityRecordInfo.
     */
    private String timeType;
    /**
     * The three plain temperature fields are Integers, while LapBean keeps avgTemperature and
     * maxTemperature as Doubles, so copying from a lap drops fractions.
     */
    private Integer avgTemperature;
    private Double maxSpeed;
    private Integer maxTemperature;
    /**
     * maxAvgPower3m is declared apart from its siblings; together the eleven best-average-power
     * fields cover 3s, 10s, 30s, 60s, 2m, 3m, 5m, 10m, 20m, 30m and 60m, and each reads null until
     * set.
     */
    private Integer maxAvgPower3m;
    private Integer minTemperature;
    private Integer avgCadence;
    /**
     * The three core temperature fields are Doubles, so unlike the Integer plain temperatures they
     * keep fractions such as 37.5.
     */
    private Double avgCoreTemperature;
    private Integer avgHrm;
    private Integer avgMotorPower;
    private Integer avgPower;
    /**
     * lrBalance is one Integer for the whole activity, whereas CyclingRecordResponseVo keeps a
     * per-sample lrBalanceVos list.
     */
    private Integer lrBalance;
    private Integer maxCadence;
    private Double maxCoreTemperature;
    private Integer maxHrm;
    private Integer maxMotorPower;
    private Integer maxPower;
    private Double minCoreTemperature;
    /**
     * avgAltitude is a primitive int while maxAltitude and minAltitude are nullable Doubles, so
     * only the average cannot signal absence: it reads 0 when unset.
     */
    private int avgAltitude;
    /**
     * hrmZone and powerZone hold their zone data as single Strings; this class does not parse
     * them, so their format is fixed wherever they are produced or read.
     */
    private String hrmZone;
    private Integer maxAvgPower10m;
    private Integer maxAvgPower10s;
    private Integer maxAvgPower20m;
    private Integer maxAvgPower2m;
    private Integer maxAvgPower30m;
    private Integer maxAvgPower30s;
    private Integer maxAvgPower3s;
    private Integer maxAvgPower5m;
    private Integer maxAvgPower60m;
    private Integer maxAvgPower60s;
    private String powerZone;
    /**
     * setSlope stores the caller's list by reference, so later changes to that list show through
     * here; slope is null until set.
     */
    private List<Long> slope;
    /**
     * timeZone is a primitive int, so an activity recorded at offset 0 and one whose zone was
     * never set both read 0.
     */
    private int timeZone;
    private Double totalAvgSpeed;
    private Integer totalCalories;
    /**
     * totalTime is a primitive long here but a boxed Long in LapBean, so assigning a null LapBean
     * value to it throws NullPointerException on unboxing.
     */
    private long totalTime;
    /**
     * lap holds the lap data as one String rather than a list of LapBean objects; turning it into
     * laps is left to the code that reads it.
     */
    private String lap;
    /**
     * The grade and vertical speed fields are Integers here but Doubles in LapBean, so a LapBean
     * avgPosGrade of 3.6 copied in with intValue becomes 3.
     */
    private Integer avgNegGrade;
    private Integer avgPosGrade;
    private Integer descent;
    /**
     * hrTypeZone and powerTypeZone are primitive ints that default to 0, unlike the nullable
     * String zone fields beside them.
     */
    private int hrTypeZone;
    /**
     * intensityFactor and trainingStressScore are Doubles, while normalizedPower, thresholdPower
     * and totalWork are Integers; all five read null until set.
     */
    private Double intensityFactor;
    private Integer maxNegGrade;
    private Integer maxNegVerticalSpeed;
    private Integer maxPosGrade;
    private Integer maxPosVerticalSpeed;
    private Integer minHrm;
    private Integer normalizedPower;
    /**
     * oldActivityDate is a second primitive long date beside activityDate; both read 0 until set,
     * and nothing in this class keeps them in step.
     */
    private long oldActivityDate;
    private int powerTypeZone;
    private Integer thresholdPower;
    private Integer totalWork;
    private Double trainingStressScore;
    /**
     * The boundary Strings and the high-boundary arrays are separate fields, and setting one never
     * updates the other.
     */
    private String hrZoneBoundary;
    /**
     * hrZoneHighBoundary uses Short elements, so each value must fit in -32768 to 32767, while
     * powerZoneHighBoundary uses Integer; both setters store the array as passed, not a copy, and
     * elements may be null.
     */
    private Short[] hrZoneHighBoundary;
    private int motionType;
    private Double powerWeightRatio;
    private String powerZoneBoundary;
    private Integer[] powerZoneHighBoundary;
    /**
     * motionName has a getter but no setter, so it gets a value only by reflection, and otherwise
     * getMotionName returns null.
     */
    private String motionName;

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(long activityDate) {
        this.activityDate = activityDate;
    }

    public Integer getAscent() {
        return ascent;
    }

    public void setAscent(Integer ascent) {
        this.ascent = ascent;
    }

    public long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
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

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public Integer getAvgTemperature() {
        return avgTemperature;
    }

    public void setAvgTemperature(Integer avgTemperature) {
        this.avgTemperature = avgTemperature;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(Integer maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public Integer getMaxAvgPower3m() {
        return maxAvgPower3m;
    }

    public void setMaxAvgPower3m(Integer maxAvgPower3m) {
        this.maxAvgPower3m = maxAvgPower3m;
    }

    public Integer getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(Integer minTemperature) {
        this.minTemperature = minTemperature;
    }

    public Integer getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(Integer avgCadence) {
        this.avgCadence = avgCadence;
    }

    public Double getAvgCoreTemperature() {
        return avgCoreTemperature;
    }

    public void setAvgCoreTemperature(Double avgCoreTemperature) {
        this.avgCoreTemperature = avgCoreTemperature;
    }

    public Integer getAvgHrm() {
        return avgHrm;
    }

    public void setAvgHrm(Integer avgHrm) {
        this.avgHrm = avgHrm;
    }

    public Integer getAvgMotorPower() {
        return avgMotorPower;
    }

    public void setAvgMotorPower(Integer avgMotorPower) {
        this.avgMotorPower = avgMotorPower;
    }

    public Integer getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(Integer avgPower) {
        this.avgPower = avgPower;
    }

    public Integer getLrBalance() {
        return lrBalance;
    }

    public void setLrBalance(Integer lrBalance) {
        this.lrBalance = lrBalance;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(Integer maxCadence) {
        this.maxCadence = maxCadence;
    }

    public Double getMaxCoreTemperature() {
        return maxCoreTemperature;
    }

    public void setMaxCoreTemperature(Double maxCoreTemperature) {
        this.maxCoreTemperature = maxCoreTemperature;
    }

    public Integer getMaxHrm() {
        return maxHrm;
    }

    public void setMaxHrm(Integer maxHrm) {
        this.maxHrm = maxHrm;
    }

    public Integer getMaxMotorPower() {
        return maxMotorPower;
    }

    public void setMaxMotorPower(Integer maxMotorPower) {
        this.maxMotorPower = maxMotorPower;
    }

    public Integer getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(Integer maxPower) {
        this.maxPower = maxPower;
    }

    public Double getMinCoreTemperature() {
        return minCoreTemperature;
    }

    public void setMinCoreTemperature(Double minCoreTemperature) {
        this.minCoreTemperature = minCoreTemperature;
    }

    public int getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(int avgAltitude) {
        this.avgAltitude = avgAltitude;
    }

    public String getHrmZone() {
        return hrmZone;
    }

    public void setHrmZone(String hrmZone) {
        this.hrmZone = hrmZone;
    }

    public Integer getMaxAvgPower10m() {
        return maxAvgPower10m;
    }

    public void setMaxAvgPower10m(Integer maxAvgPower10m) {
        this.maxAvgPower10m = maxAvgPower10m;
    }

    public Integer getMaxAvgPower10s() {
        return maxAvgPower10s;
    }

    public void setMaxAvgPower10s(Integer maxAvgPower10s) {
        this.maxAvgPower10s = maxAvgPower10s;
    }

    public Integer getMaxAvgPower20m() {
        return maxAvgPower20m;
    }

    public void setMaxAvgPower20m(Integer maxAvgPower20m) {
        this.maxAvgPower20m = maxAvgPower20m;
    }

    public Integer getMaxAvgPower2m() {
        return maxAvgPower2m;
    }

    public void setMaxAvgPower2m(Integer maxAvgPower2m) {
        this.maxAvgPower2m = maxAvgPower2m;
    }

    public Integer getMaxAvgPower30m() {
        return maxAvgPower30m;
    }

    public void setMaxAvgPower30m(Integer maxAvgPower30m) {
        this.maxAvgPower30m = maxAvgPower30m;
    }

    public Integer getMaxAvgPower30s() {
        return maxAvgPower30s;
    }

    public void setMaxAvgPower30s(Integer maxAvgPower30s) {
        this.maxAvgPower30s = maxAvgPower30s;
    }

    public Integer getMaxAvgPower3s() {
        return maxAvgPower3s;
    }

    public void setMaxAvgPower3s(Integer maxAvgPower3s) {
        this.maxAvgPower3s = maxAvgPower3s;
    }

    public Integer getMaxAvgPower5m() {
        return maxAvgPower5m;
    }

    public void setMaxAvgPower5m(Integer maxAvgPower5m) {
        this.maxAvgPower5m = maxAvgPower5m;
    }

    public Integer getMaxAvgPower60m() {
        return maxAvgPower60m;
    }

    public void setMaxAvgPower60m(Integer maxAvgPower60m) {
        this.maxAvgPower60m = maxAvgPower60m;
    }

    public Integer getMaxAvgPower60s() {
        return maxAvgPower60s;
    }

    public void setMaxAvgPower60s(Integer maxAvgPower60s) {
        this.maxAvgPower60s = maxAvgPower60s;
    }

    public String getPowerZone() {
        return powerZone;
    }

    public void setPowerZone(String powerZone) {
        this.powerZone = powerZone;
    }

    public List<Long> getSlope() {
        return slope;
    }

    public void setSlope(List<Long> slope) {
        this.slope = slope;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public Double getTotalAvgSpeed() {
        return totalAvgSpeed;
    }

    public void setTotalAvgSpeed(Double totalAvgSpeed) {
        this.totalAvgSpeed = totalAvgSpeed;
    }

    public Integer getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(Integer totalCalories) {
        this.totalCalories = totalCalories;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public String getLap() {
        return lap;
    }

    public void setLap(String lap) {
        this.lap = lap;
    }

    public Integer getAvgNegGrade() {
        return avgNegGrade;
    }

    public void setAvgNegGrade(Integer avgNegGrade) {
        this.avgNegGrade = avgNegGrade;
    }

    public Integer getAvgPosGrade() {
        return avgPosGrade;
    }

    public void setAvgPosGrade(Integer avgPosGrade) {
        this.avgPosGrade = avgPosGrade;
    }

    public Integer getDescent() {
        return descent;
    }

    public void setDescent(Integer descent) {
        this.descent = descent;
    }

    public int getHrTypeZone() {
        return hrTypeZone;
    }

    public void setHrTypeZone(int hrTypeZone) {
        this.hrTypeZone = hrTypeZone;
    }

    public Double getIntensityFactor() {
        return intensityFactor;
    }

    public void setIntensityFactor(Double intensityFactor) {
        this.intensityFactor = intensityFactor;
    }

    public Integer getMaxNegGrade() {
        return maxNegGrade;
    }

    public void setMaxNegGrade(Integer maxNegGrade) {
        this.maxNegGrade = maxNegGrade;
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

    public Integer getMaxPosVerticalSpeed() {
        return maxPosVerticalSpeed;
    }

    public void setMaxPosVerticalSpeed(Integer maxPosVerticalSpeed) {
        this.maxPosVerticalSpeed = maxPosVerticalSpeed;
    }

    public Integer getMinHrm() {
        return minHrm;
    }

    public void setMinHrm(Integer minHrm) {
        this.minHrm = minHrm;
    }

    public Integer getNormalizedPower() {
        return normalizedPower;
    }

    public void setNormalizedPower(Integer normalizedPower) {
        this.normalizedPower = normalizedPower;
    }

    public long getOldActivityDate() {
        return oldActivityDate;
    }

    public void setOldActivityDate(long oldActivityDate) {
        this.oldActivityDate = oldActivityDate;
    }

    public int getPowerTypeZone() {
        return powerTypeZone;
    }

    public void setPowerTypeZone(int powerTypeZone) {
        this.powerTypeZone = powerTypeZone;
    }

    public Integer getThresholdPower() {
        return thresholdPower;
    }

    public void setThresholdPower(Integer thresholdPower) {
        this.thresholdPower = thresholdPower;
    }

    public Integer getTotalWork() {
        return totalWork;
    }

    public void setTotalWork(Integer totalWork) {
        this.totalWork = totalWork;
    }

    public Double getTrainingStressScore() {
        return trainingStressScore;
    }

    public void setTrainingStressScore(Double trainingStressScore) {
        this.trainingStressScore = trainingStressScore;
    }

    public String getHrZoneBoundary() {
        return hrZoneBoundary;
    }

    public void setHrZoneBoundary(String hrZoneBoundary) {
        this.hrZoneBoundary = hrZoneBoundary;
    }

    public void setHrZoneHighBoundary(Short[] hrZoneHighBoundary) {
        this.hrZoneHighBoundary = hrZoneHighBoundary;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public void setPowerWeightRatio(Double powerWeightRatio) {
        this.powerWeightRatio = powerWeightRatio;
    }

    public String getPowerZoneBoundary() {
        return powerZoneBoundary;
    }

    public void setPowerZoneBoundary(String powerZoneBoundary) {
        this.powerZoneBoundary = powerZoneBoundary;
    }

    public void setPowerZoneHighBoundary(Integer[] powerZoneHighBoundary) {
        this.powerZoneHighBoundary = powerZoneHighBoundary;
    }

    public String getMotionName() {
        return motionName;
    }
}
