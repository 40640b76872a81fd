/*
 * Collects the summary figures of one cycling activity together with its list of
 * ConverseCyclingLapVo entries, as plain mutable fields behind getters and setters with no logic
 * or validation. Data enters only through the setters and leaves through the getters. Nothing here
 * computes normalized power, intensity, stress score, work or the peak power windows from other
 * fields or from the laps, so callers must set each one. totalLaps and lapList are separate fields
 * that the class never keeps in step. Unlike the lap class, it does not implement Serializable and
 * defines no toString.
 */
package com.belrerio.mema.fit;

import java.util.ArrayList;

/**
 * Primitive fields such as sport, subSport, the times, distances, speeds, totalCalories,
 * avgAltitude and totalLaps read 0 until set, so 0 cannot be told apart from no value. The boxed
 * Integer and Double fields read null until set and need a null check before unboxing.
 */
public class ConverseCyclingSessionVo {

    /**
     * sport and subSport are stored as raw int codes. This class defines no constants or mapping
     * for them, so their meaning comes from whatever code sets them.
     */
    private int sport;
    private int subSport;
    private long activityDate;
    /**
     * Only start coordinates exist at session level, while the lap class also carries end
     * coordinates. Both are text that nothing here parses.
     */
    private String sLatitude;
    private String sLongitude;
    private long totalTime;
    private long activityTime;
    private long distance;
    /**
     * oldStartTime, startTime and activityDate are three independent long fields. No code here
     * derives one from another or from timeZone, so a caller who updates one must update the
     * others itself if they are meant to agree.
     */
    private long oldStartTime;

    /**
     * timeZone is a long with no unit or range enforced, and this class does not apply it to any
     * of the time fields.
     */
    private long timeZone;
    /**
     * As in the lap class, the setters keep the caller's array, so the session and any code
     * holding that array share its contents.
     */
    private long[] hrmZone;
    private long[] powerZone;

    private int totalCalories;

    /**
     * Speeds are int here but double in ConverseCyclingLapVo. A lap's 7.9 copied in with a cast
     * therefore becomes 7.
     */
    private int avgSpeed;
    private int maxSpeed;

    /**
     * No weight field exists in this class, so powerWeightRatio holds only what a caller stores.
     * It is never recomputed from avgPower or any other field.
     */
    private Double powerWeightRatio;
    private Integer avgPower;
    private Integer maxPower;
    /**
     * normalizedPower, intensityFactor, trainingStressScore and thresholdPower sit side by side
     * but are never checked against each other. Changing one through its setter leaves the others
     * as they were.
     */
    private Integer normalizedPower; //加权功率
    private Double intensityFactor; //强度
    private Double trainingStressScore; //训练压力
    private Integer thresholdPower; //阈值功率
    private Integer totalWork;   //做功


    private Integer avgMotorPower;
    private Integer maxMotorPower;

    private Integer ascent;
    private Integer descent;
    /**
     * avgAltitude is a primitive int while maxAltitude and minAltitude are Double. An unset
     * average therefore reads 0, and a double average stored here must be cast, which drops its
     * fraction, e.g. 152.6 becomes 152.
     */
    private int avgAltitude;
    private Double maxAltitude;
    private Double minAltitude;

    private Integer avgHrm;
    private Integer maxHrm;
    private Integer minHrm;

    private Integer avgCadence;
    private Integer maxCadence;

    /**
     * Core temperature uses Double fields separate from the Integer temperature fields below. The
     * two groups are set and read independently.
     */
    private Double avgCoreTemperature;
    private Double maxCoreTemperature;
    private Double minCoreTemperature;


    private Integer avgTemperature;
    private Integer maxTemperature;
    private Integer minTemperature;

    private long uphillDistance;
    private long downhillDistance;
    private long flatDistance;
    private Integer maxPosVerticalSpeed;
    private Integer maxNegVerticalSpeed;
    private Integer maxPosGrade;
    private Integer avgPosGrade;
    private Integer maxNegGrade;
    private Integer avgNegGrade;

    /**
     * Stored as one Integer, and this class defines no split or range for it.
     */
    private Integer lrBalance;   //左右平衡


    /**
     * Only callers fill the peak-power windows. Nothing here checks that a longer window does not
     * exceed a shorter one, and any window never set stays null.
     */
    private Integer maxAvgPower2m;    //2分钟最大平均功率
    private Integer maxAvgPower3m;    //3分钟最大平均功率
    private Integer maxAvgPower5m;    //5分钟最大平均功率
    private Integer maxAvgPower10m;   //10分钟最大平均功率
    private Integer maxAvgPower20m;   //20分钟最大平均功率
    private Integer maxAvgPower30m;   //30分钟最大平均功率
    private Integer maxAvgPower60m;   //60分钟最大平均功率

    /**
     * The second-length windows are declared apart from the minute windows but follow the same
     * rule: boxed, null until set, and not computed here.
     */
    private Integer maxAvgPower3s;
    private Integer maxAvgPower10s;
    private Integer maxAvgPower30s;
    private Integer maxAvgPower60s;


    /**
     * totalLaps is a plain int that setLapList does not update. After setting a list of 3 laps,
     * totalLaps still reads 0 until setTotalLaps(3) is called.
     */
    private int totalLaps;
    /**
     * The field is typed as ArrayList rather than List, so setLapList accepts only ArrayList
     * instances or null.
     */
    private ArrayList<ConverseCyclingLapVo> lapList;

    private long startTime;

    public Double getPowerWeightRatio() {
        return powerWeightRatio;
    }

    public void setPowerWeightRatio(Double powerWeightRatio) {
        this.powerWeightRatio = powerWeightRatio;
    }

    public Double getAvgCoreTemperature() {
        return avgCoreTemperature;
    }

    public void setAvgCoreTemperature(Double avgCoreTemperature) {
        this.avgCoreTemperature = avgCoreTemperature;
    }

    public Double getMinCoreTemperature() {
        return minCoreTemperature;
    }

    public void setMinCoreTemperature(Double minCoreTemperature) {
        this.minCoreTemperature = minCoreTemperature;
    }

    public Double getMaxCoreTemperature() {
        return maxCoreTemperature;
    }

    public void setMaxCoreTemperature(Double maxCoreTemperature) {
        this.maxCoreTemperature = maxCoreTemperature;
    }

    public Integer getMaxAvgPower2m() {
        return maxAvgPower2m;
    }

    public void setMaxAvgPower2m(Integer maxAvgPower2m) {
        this.maxAvgPower2m = maxAvgPower2m;
    }

    public Integer getMaxAvgPower3m() {
        return maxAvgPower3m;
    }

    public void setMaxAvgPower3m(Integer maxAvgPower3m) {
        this.maxAvgPower3m = maxAvgPower3m;
    }

    public Integer getMaxAvgPower5m() {
        return maxAvgPower5m;
    }

    public void setMaxAvgPower5m(Integer maxAvgPower5m) {
        this.maxAvgPower5m = maxAvgPower5m;
    }

    public Integer getMaxAvgPower10m() {
        return maxAvgPower10m;
    }

    public void setMaxAvgPower10m(Integer maxAvgPower10m) {
        this.maxAvgPower10m = maxAvgPower10m;
    }

    public Integer getMaxAvgPower20m() {
        return maxAvgPower20m;
    }

    public void setMaxAvgPower20m(Integer maxAvgPower20m) {
        this.maxAvgPower20m = maxAvgPower20m;
    }

    public Integer getMaxAvgPower30m() {
        return maxAvgPower30m;
    }

    public void setMaxAvgPower30m(Integer maxAvgPower30m) {
        this.maxAvgPower30m = maxAvgPower30m;
    }

    public Integer getMaxAvgPower60m() {
        return maxAvgPower60m;
    }

    public void setMaxAvgPower60m(Integer maxAvgPower60m) {
        this.maxAvgPower60m = maxAvgPower60m;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public int getSubSport() {
        return subSport;
    }

    public void setSubSport(int subSport) {
        this.subSport = subSport;
    }

    public long getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(long activityDate) {
        this.activityDate = activityDate;
    }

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

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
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

    public int getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(int avgAltitude) {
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

    public int getTotalLaps() {
        return totalLaps;
    }

    public void setTotalLaps(int totalLaps) {
        this.totalLaps = totalLaps;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing laps through it changes
     * this session's list. With no list set it returns null, so callers iterating it need a null
     * check.
     */
    public ArrayList<ConverseCyclingLapVo> getLapList() {
        return lapList;
    }

    public void setLapList(ArrayList<ConverseCyclingLapVo> lapList) {
        this.lapList = lapList;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Integer getLrBalance() {
        return lrBalance;
    }

    public void setLrBalance(Integer lrBalance) {
        this.lrBalance = lrBalance;
    }

    public Integer getNormalizedPower() {
        return normalizedPower;
    }

    public void setNormalizedPower(Integer normalizedPower) {
        this.normalizedPower = normalizedPower;
    }

    public Double getIntensityFactor() {
        return intensityFactor;
    }

    public void setIntensityFactor(Double intensityFactor) {
        this.intensityFactor = intensityFactor;
    }

    public Double getTrainingStressScore() {
        return trainingStressScore;
    }

    public void setTrainingStressScore(Double trainingStressScore) {
        this.trainingStressScore = trainingStressScore;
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

    public Integer getMaxAvgPower3s() {
        return maxAvgPower3s;
    }

    public void setMaxAvgPower3s(Integer maxAvgPower3s) {
        this.maxAvgPower3s = maxAvgPower3s;
    }

    public Integer getMaxAvgPower10s() {
        return maxAvgPower10s;
    }

    public void setMaxAvgPower10s(Integer maxAvgPower10s) {
        this.maxAvgPower10s = maxAvgPower10s;
    }

    public Integer getMaxAvgPower30s() {
        return maxAvgPower30s;
    }

    public void setMaxAvgPower30s(Integer maxAvgPower30s) {
        this.maxAvgPower30s = maxAvgPower30s;
    }

    public Integer getMaxAvgPower60s() {
        return maxAvgPower60s;
    }

    public void setMaxAvgPower60s(Integer maxAvgPower60s) {
        this.maxAvgPower60s = maxAvgPower60s;
    }

    public long getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(long timeZone) {
        this.timeZone = timeZone;
    }

    public long getOldStartTime() {
        return oldStartTime;
    }

    public void setOldStartTime(long oldStartTime) {
        this.oldStartTime = oldStartTime;
    }
}
