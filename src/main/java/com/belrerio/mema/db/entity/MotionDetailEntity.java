/*
 * Holds one motion detail row as mutable fields, each with a getter and setter, and no logic of
 * its own. It can be built in one step through the thirteen-argument constructor, or built empty
 * and then filled through setters. Both paths store values exactly as given, with no checks,
 * copies or defaults beyond Java's own.
 */
package com.belrerio.mema.db.entity;

public class MotionDetailEntity {
    /**
     * Boxed Long, so it stays null until set, whereas the primitive userId below reads 0 when it
     * was never assigned.
     */
    private Long motionId;
    private long userId;
    private int motionType;
    private String motionName;
    private String filePath;
    /**
     * Kept as a String rather than a boolean, so any text or null is accepted, and callers must
     * agree on the values they compare against.
     */
    private String isCompetition;
    private int privacyState;
    private String routeImageUrl;
    private String fitUrl;
    private String fitPath;
    /**
     * hideEnable and hideDistance are stored independently; setting one neither changes nor checks
     * the other.
     */
    private boolean hideEnable;
    private int hideDistance;
    private String mergeData;

    /**
     * Arguments are assigned in declaration order. routeImageUrl, fitUrl and fitPath are three
     * Strings in a row, so swapping two of them still compiles and stores the wrong value.
     */
    public MotionDetailEntity(Long motionId, long userId, int motionType, String motionName, String filePath, String isCompetition, int privacyState, String routeImageUrl, String fitUrl, String fitPath, boolean hideEnable, int hideDistance, String mergeData) {
        this.motionId = motionId;
        this.userId = userId;
        this.motionType = motionType;
        this.motionName = motionName;
        this.filePath = filePath;
        this.isCompetition = isCompetition;
        this.privacyState = privacyState;
        this.routeImageUrl = routeImageUrl;
        this.fitUrl = fitUrl;
        this.fitPath = fitPath;
        this.hideEnable = hideEnable;
        this.hideDistance = hideDistance;
        this.mergeData = mergeData;
    }

    /**
     * Leaves every reference field null, the numeric fields 0 and hideEnable false, so a caller
     * must set what it needs before reading.
     */
    public MotionDetailEntity() {
    }

    public Long getMotionId() {
        return this.motionId;
    }

    public void setMotionId(Long motionId) {
        this.motionId = motionId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIsCompetition() {
        return this.isCompetition;
    }

    public void setIsCompetition(String isCompetition) {
        this.isCompetition = isCompetition;
    }

    public int getPrivacyState() {
        return this.privacyState;
    }

    public void setPrivacyState(int privacyState) {
        this.privacyState = privacyState;
    }

    public String getRouteImageUrl() {
        return this.routeImageUrl;
    }

    public void setRouteImageUrl(String routeImageUrl) {
        this.routeImageUrl = routeImageUrl;
    }

    public String getFitUrl() {
        return this.fitUrl;
    }

    public void setFitUrl(String fitUrl) {
        this.fitUrl = fitUrl;
    }

    public String getFitPath() {
        return this.fitPath;
    }

    public void setFitPath(String fitPath) {
        this.fitPath = fitPath;
    }

    /**
     * Returns the primitive directly, so an entity that was never set reports false rather than
     * null.
     */
    public boolean getHideEnable() {
        return this.hideEnable;
    }

    public void setHideEnable(boolean hideEnable) {
        this.hideEnable = hideEnable;
    }

    public int getHideDistance() {
        return this.hideDistance;
    }

    public void setHideDistance(int hideDistance) {
        this.hideDistance = hideDistance;
    }

    public String getMergeData() {
        return this.mergeData;
    }

    public void setMergeData(String mergeData) {
        this.mergeData = mergeData;
    }


}
