/*
 * Mutable event describing one changed motion record: its id, name and type, merge and delete
 * flags, a year and month, a distance as a double and a time as an int. Each field has its own
 * setter, so fields that were never set keep 0, false or null. Nothing here ties the fields
 * together, so a flag does not show which of the others were filled in.
 */
package com.belrerio.mema.eventbus;

/**
 * 运动记录更新
 */
public class UpdateRecordEvent {
    /**
     * A long, unlike the int ids used in the route events.
     */
    private long motionId;
    private String motionName;
    private int motionType;
    private boolean merge;
    private boolean del;
    private int year;
    private int month;
    private double distance;
    private int time;

    public long getMotionId() {
        return motionId;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public String getMotionName() {
        return motionName;
    }

    public int getMotionType() {
        return motionType;
    }

    public void setMotionName(String motionName) {
        this.motionName = motionName;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    public boolean isDel() {
        return del;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public double getDistance() {
        return distance;
    }

    public int getTime() {
        return time;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
