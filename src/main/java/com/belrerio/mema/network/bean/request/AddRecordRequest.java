/*
 * Holds one activity record for a request: timing, distance, speed, power, motor power, heart
 * rate, cadence, altitude, grade, vertical speed, temperature and core temperature figures,
 * derived training scores, zone and location data kept as strings, and fields for source, time
 * zone, motion type and merging. Each field has one getter and one setter that store and return it
 * unchanged. Nothing here computes, converts or cross-checks values, so consistency between
 * related fields, such as min not exceeding max, rests on whoever fills the object.
 */
package com.belrerio.mema.network.bean.request;

public class AddRecordRequest {

    /**
     * Most measures are boxed (Long, Integer, Double) so an unrecorded value can stay null instead
     * of reading as 0.
     */
    private Long activityDate;
    /**
     * maxNegVerticalSpeed and maxPosVerticalSpeed are separate Integer fields, so a record can
     * give one and leave the other null.
     */
    private Integer maxNegVerticalSpeed;
    private Integer avgCadence;
    /**
     * slope is text, not a number, so any parsing falls to the code that reads it.
     */
    private String slope;
    private Integer avgSpeed;
    private Integer maxSpeed;
    private Integer avgAltitude;
    private Integer minAltitude;
    /**
     * distance and the other Integer measures carry no unit in this class; the type only limits
     * them to whole numbers within int range.
     */
    private Integer distance;
    /**
     * activityTime, originalTime and totalTime are independent Long fields; setting one never
     * updates another.
     */
    private Long activityTime;
    /**
     * hrmZone and powerZone keep their zone data as strings, so this class imposes no format on
     * them.
     */
    private String hrmZone;
    private String powerZone;
    private Integer maxPosVerticalSpeed;
    private Integer maxPower;
    private Integer minTemperature;
    private Integer totalCalories;
    private Integer avgHrm;
    private Integer maxHrm;
    private Integer maxAltitude;
    private Integer avgTemperature;
    /**
     * Double, like intensityFactor and the three core temperature fields, so these can carry
     * fractions that the Integer fields cannot.
     */
    private Double trainingStressScore;
    /**
     * session sits among the metrics but is a plain String, set and read like any other field.
     */
    private String session;
    private Integer maxTemperature;
    private Integer avgPower;
    private Integer ascent;
    private Integer descent;
    private Integer maxCadence;
    /**
     * avgMotorPower and maxMotorPower are separate from avgPower and maxPower; setting one pair
     * leaves the other untouched.
     */
    private Integer avgMotorPower;
    private Integer maxMotorPower;
    private Integer avgPosGrade;
    private Integer avgNegGrade;
    private Integer lrBalance;
    private Integer normalizedPower;
    private Double intensityFactor;
    private Integer thresholdPower;
    private Integer totalWork;
    /**
     * maxAvgPower is a String while the other power fields are Integer, so its getter returns text
     * rather than a number.
     */
    private String maxAvgPower;
    /**
     * Grade values are split by Pos and Neg into four Integer fields, each nullable on its own.
     */
    private Integer maxPosGrade;
    private Integer maxNegGrade;
    private Double avgCoreTemp;
    private Double maxCoreTemp;
    private Double minCoreTemp;
    /**
     * totalAvgSpeed is separate from avgSpeed; neither is derived from the other.
     */
    private Integer totalAvgSpeed;
    private Integer minHrm;
    /**
     * fitUrl and latLonList are kept as strings, and no URL or list structure in them is checked.
     */
    private String fitUrl;
    /**
     * dataSource, timeZone, motionType and mergeData are primitive int, so unlike the boxed
     * measures they can never be null and read 0 when left unset.
     */
    private int dataSource;
    private int timeZone;
    private String latLonList;
    /**
     * equipmentSource is text while dataSource is an int; the two are stored side by side and
     * never compared.
     */
    private String equipmentSource;
    private int motionType;
    /**
     * mergeData and mergeList are set independently, and nothing here keeps them consistent with
     * each other.
     */
    private int mergeData;
    private String mergeList;
    /**
     * Long, so it may be null, unlike the int fields just above it.
     */
    private Long originalTime;
    private Long totalTime;

    public String getEquipmentSource() {
        return equipmentSource;
    }

    public void setEquipmentSource(String equipmentSource) {
        this.equipmentSource = equipmentSource;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getMotionType() {
        return motionType;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns the boxed Long as is; unboxing it into a long while it is null throws
     * NullPointerException.
     */
    public Long getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(Long activityDate) {
        this.activityDate = activityDate;
    }

    /**
     * As with every Integer getter here, the result can be null until the setter has been called
     * with a value.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getHrmZone() {
        return hrmZone;
    }

    public void setHrmZone(String hrmZone) {
        this.hrmZone = hrmZone;
    }

    public String getPowerZone() {
        return powerZone;
    }

    public void setPowerZone(String powerZone) {
        this.powerZone = powerZone;
    }

    public Integer getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(Integer totalCalories) {
        this.totalCalories = totalCalories;
    }

    public Integer getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Integer avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Integer getTotalAvgSpeed() {
        return totalAvgSpeed;
    }

    public void setTotalAvgSpeed(Integer totalAvgSpeed) {
        this.totalAvgSpeed = totalAvgSpeed;
    }

    public Integer getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Integer maxSpeed) {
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

    public Integer getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(Integer avgAltitude) {
        this.avgAltitude = avgAltitude;
    }

    public Integer getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(Integer maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public Integer getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(Integer minAltitude) {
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

    public String getSlope() {
        return slope;
    }

    public void setSlope(String slope) {
        this.slope = slope;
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

    /**
     * Double getters return null for an unset value, not 0.0.
     */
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

    /**
     * Returns text, unlike the numeric power getters around it.
     */
    public String getMaxAvgPower() {
        return maxAvgPower;
    }

    public void setMaxAvgPower(String maxAvgPower) {
        this.maxAvgPower = maxAvgPower;
    }

    public Double getAvgCoreTemp() {
        return avgCoreTemp;
    }

    public void setAvgCoreTemp(Double avgCoreTemp) {
        this.avgCoreTemp = avgCoreTemp;
    }

    public Double getMaxCoreTemp() {
        return maxCoreTemp;
    }

    public void setMaxCoreTemp(Double maxCoreTemp) {
        this.maxCoreTemp = maxCoreTemp;
    }

    public Double getMinCoreTemp() {
        return minCoreTemp;
    }

    public void setMinCoreTemp(Double minCoreTemp) {
        this.minCoreTemp = minCoreTemp;
    }

    /**
     * Returns the string as stored; any list held in it is not parsed here.
     */
    public String getLatLonList() {
        return latLonList;
    }

    public void setLatLonList(String latLonList) {
        this.latLonList = latLonList;
    }

    public String getFitUrl() {
        return fitUrl;
    }

    public void setFitUrl(String fitUrl) {
        this.fitUrl = fitUrl;
    }

    /**
     * Returns a primitive int, so callers get 0, not null, when the field was never set.
     */
    public int getMergeData() {
        return mergeData;
    }

    public void setMergeData(int mergeData) {
        this.mergeData = mergeData;
    }

    public String getMergeList() {
        return mergeList;
    }

    public void setMergeList(String mergeList) {
        this.mergeList = mergeList;
    }

    public Long getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(Long originalTime) {
        this.originalTime = originalTime;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Long totalTime) {
        this.totalTime = totalTime;
    }

    public Long getActivityTime() {
        return activityTime;
    }

    /**
     * Like every setter here it only assigns, so setting activityTime changes neither activityDate
     * nor totalTime.
     */
    public void setActivityTime(Long activityTime) {
        this.activityTime = activityTime;
    }
}
