/*
 * Read-only summary of one activity record: motion date and type, route image, active time,
 * average speed, distance, mergeData, timeType and isCompetition; the fields get values only by
 * reflection.
 */
package com.belrerio.mema.network.bean;

public class CommunityRecordInfo {
    private long motionDate;
    private String routeImg;
    private int activeTime;
    private double avgSpeed;
    private int distance;
    private int mergeData;
    /**
     * timeType is an int here but a String in MergeRecordInfo and MotionCyclingResponseVoBean, so
     * values do not move between them without conversion.
     */
    private int timeType;
    private int motionType;
    private String isCompetition;

    public long getMotionDate() {
        return motionDate;
    }

    public String getRouteImg() {
        return routeImg;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public int getDistance() {
        return distance;
    }

    public int getMergeData() {
        return mergeData;
    }

    public int getTimeType() {
        return timeType;
    }

    public int getMotionType() {
        return motionType;
    }

    public String getIsCompetition() {
        return isCompetition;
    }
}
