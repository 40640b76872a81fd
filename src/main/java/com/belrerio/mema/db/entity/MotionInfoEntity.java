/*
 * Holds the summary of one activity: type and source codes, a name, a date and month label,
 * distance, active time and speed figures, running totals, route and file references, a set of
 * per-target upload states, merge details, and session and location text. Every accessor reads or
 * writes one field with no derivation. For example, setting distance and activeTime does not
 * change avgSpeed, and changing motionDate does not change motionDateMonth, so callers must keep
 * related fields in step. The 31-argument constructor fills all fields positionally, and the
 * no-arg constructor leaves strings null and numbers 0.
 */
package com.belrerio.mema.db.entity;

public class MotionInfoEntity {
    /**
     * id alone is boxed and null until assigned; userId and fitServerId are primitive longs that
     * read 0.
     */
    private Long id;
    /**
     * motionType and dataSource are unchecked int codes that read 0 by default.
     */
    private int motionType;
    private String motionName;
    private int dataSource;
    private long userId;
    /**
     * isCompetition is a String, not a boolean, so any text can be stored and tests against it
     * must be string comparisons that allow for null.
     */
    private String isCompetition;
    /**
     * motionDate is a raw long, and motionDateMonth is kept as a separate string that is never
     * computed from it here.
     */
    private long motionDate;
    private int activeTime;
    /**
     * distance and activeTime are ints while the speeds are doubles. For example, with distance
     * 1000 and activeTime 100, avgSpeed stays at whatever value it was last set to.
     */
    private int distance;
    private double avgSpeed;
    private double maxSpeed;
    /**
     * timeType is free text with no fixed set of values enforced here.
     */
    private String timeType;
    private String motionDateMonth;
    /**
     * The three sum fields are ints, so totals above Integer.MAX_VALUE cannot be stored, and
     * caller arithmetic that passes that limit wraps to negative.
     */
    private int sumDistance;
    private int sumTime;
    private int sumMotion;
    /**
     * routeImg, fitUrl, fitNumber and fitPath are independent strings; nothing checks that a
     * fitUrl and a fitPath refer to the same file.
     */
    private String routeImg;
    private String fitUrl;
    private String fitNumber;
    /**
     * uploadState and the four per-target upload states are separate ints, so updating one leaves
     * the others unchanged.
     */
    private int uploadState;
    private long fitServerId;
    private String productNo;
    private String fitPath;
    private int uploadStravaState;
    private int uploadKomootState;
    private int uploadTpState;
    private int uploadGoogleFitState;
    /**
     * mergeData is an int and mergeList a string; neither is checked against the other.
     */
    private int mergeData;
    private String mergeList;
    /**
     * sessionData and locations are stored as opaque strings with no format checked.
     */
    private String sessionData;
    private String locations;

    /**
     * Arguments follow field order exactly. Long runs of int and String parameters mean a swapped
     * pair compiles silently, so check each position against the fields.
     */
    public MotionInfoEntity(Long id, int motionType, String motionName, int dataSource, long userId, String isCompetition, long motionDate, int activeTime, int distance, double avgSpeed, double maxSpeed, String timeType, String motionDateMonth, int sumDistance, int sumTime, int sumMotion, String routeImg, String fitUrl, String fitNumber, int uploadState, long fitServerId, String productNo, String fitPath, int uploadStravaState, int uploadKomootState, int uploadTpState, int uploadGoogleFitState, int mergeData, String mergeList, String sessionData, String locations) {
        this.id = id;
        this.motionType = motionType;
        this.motionName = motionName;
        this.dataSource = dataSource;
        this.userId = userId;
        this.isCompetition = isCompetition;
        this.motionDate = motionDate;
        this.activeTime = activeTime;
        this.distance = distance;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.timeType = timeType;
        this.motionDateMonth = motionDateMonth;
        this.sumDistance = sumDistance;
        this.sumTime = sumTime;
        this.sumMotion = sumMotion;
        this.routeImg = routeImg;
        this.fitUrl = fitUrl;
        this.fitNumber = fitNumber;
        this.uploadState = uploadState;
        this.fitServerId = fitServerId;
        this.productNo = productNo;
        this.fitPath = fitPath;
        this.uploadStravaState = uploadStravaState;
        this.uploadKomootState = uploadKomootState;
        this.uploadTpState = uploadTpState;
        this.uploadGoogleFitState = uploadGoogleFitState;
        this.mergeData = mergeData;
        this.mergeList = mergeList;
        this.sessionData = sessionData;
        this.locations = locations;
    }

    public MotionInfoEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMotionType() {
        return this.motionType;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public String getMotionName() {
        return this.motionName;
    }

    public void setMotionName(String motionName) {
        this.motionName = motionName;
    }

    public int getDataSource() {
        return this.dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getIsCompetition() {
        return this.isCompetition;
    }

    public void setIsCompetition(String isCompetition) {
        this.isCompetition = isCompetition;
    }

    public long getMotionDate() {
        return this.motionDate;
    }

    public void setMotionDate(long motionDate) {
        this.motionDate = motionDate;
    }

    public int getActiveTime() {
        return this.activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * Returns the int distance, which is unrelated to sumDistance unless callers keep the two
     * consistent.
     */
    public int getDistance() {
        return this.distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getAvgSpeed() {
        return this.avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public double getMaxSpeed() {
        return this.maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getTimeType() {
        return this.timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getMotionDateMonth() {
        return this.motionDateMonth;
    }

    public void setMotionDateMonth(String motionDateMonth) {
        this.motionDateMonth = motionDateMonth;
    }

    public int getSumDistance() {
        return this.sumDistance;
    }

    public void setSumDistance(int sumDistance) {
        this.sumDistance = sumDistance;
    }

    public int getSumTime() {
        return this.sumTime;
    }

    public void setSumTime(int sumTime) {
        this.sumTime = sumTime;
    }

    public int getSumMotion() {
        return this.sumMotion;
    }

    public void setSumMotion(int sumMotion) {
        this.sumMotion = sumMotion;
    }

    public String getRouteImg() {
        return this.routeImg;
    }

    public void setRouteImg(String routeImg) {
        this.routeImg = routeImg;
    }

    public String getFitUrl() {
        return this.fitUrl;
    }

    public void setFitUrl(String fitUrl) {
        this.fitUrl = fitUrl;
    }

    public String getFitNumber() {
        return this.fitNumber;
    }

    public void setFitNumber(String fitNumber) {
        this.fitNumber = fitNumber;
    }

    public int getUploadState() {
        return this.uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public long getFitServerId() {
        return this.fitServerId;
    }

    public void setFitServerId(long fitServerId) {
        this.fitServerId = fitServerId;
    }

    public String getProductNo() {
        return this.productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getFitPath() {
        return this.fitPath;
    }

    public void setFitPath(String fitPath) {
        this.fitPath = fitPath;
    }

    public int getUploadStravaState() {
        return this.uploadStravaState;
    }

    public void setUploadStravaState(int uploadStravaState) {
        this.uploadStravaState = uploadStravaState;
    }

    public int getUploadKomootState() {
        return this.uploadKomootState;
    }

    public void setUploadKomootState(int uploadKomootState) {
        this.uploadKomootState = uploadKomootState;
    }

    public int getUploadTpState() {
        return this.uploadTpState;
    }

    public void setUploadTpState(int uploadTpState) {
        this.uploadTpState = uploadTpState;
    }

    public int getUploadGoogleFitState() {
        return this.uploadGoogleFitState;
    }

    public void setUploadGoogleFitState(int uploadGoogleFitState) {
        this.uploadGoogleFitState = uploadGoogleFitState;
    }

    public int getMergeData() {
        return this.mergeData;
    }

    public void setMergeData(int mergeData) {
        this.mergeData = mergeData;
    }

    public String getMergeList() {
        return this.mergeList;
    }

    public void setMergeList(String mergeList) {
        this.mergeList = mergeList;
    }

    public String getSessionData() {
        return this.sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public String getLocations() {
        return this.locations;
    }

    /**
     * locations is replaced wholesale; the class never merges a new string with the old one.
     */
    public void setLocations(String locations) {
        this.locations = locations;
    }
}
