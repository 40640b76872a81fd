/*
 * Read-only summary of one activity record with its name and id. It is close to
 * CommunityRecordInfo, but here timeType is a String and id is a nullable Long.
 */
package com.belrerio.mema.network.bean;

public class MergeRecordInfo {
    private long motionDate;
    private String routeImg;
    private int mergeData;
    private String motionName;
    private int activeTime;
    private double avgSpeed;
    private int distance;
    /**
     * id is a boxed Long, so a record without one gives null, and unboxing that null throws
     * NullPointerException.
     */
    private Long id;
    private int motionType;
    private String timeType;

    public long getMotionDate() {
        return motionDate;
    }

    public String getRouteImg() {
        return routeImg;
    }

    public int getMergeData() {
        return mergeData;
    }

    public String getMotionName() {
        return motionName;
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

    public Long getId() {
        return id;
    }

    public int getMotionType() {
        return motionType;
    }

    public String getTimeType() {
        return timeType;
    }
}
