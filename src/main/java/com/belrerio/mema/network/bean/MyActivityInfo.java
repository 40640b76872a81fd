/*
 * Pairs an activity name with an int sum; both accessors store and return values unchanged, and
 * the sum defaults to 0 when unset.
 */
package com.belrerio.mema.network.bean;

public class MyActivityInfo {
    private String activityName;
    private int activitySum;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getActivitySum() {
        return activitySum;
    }

    public void setActivitySum(int activitySum) {
        this.activitySum = activitySum;
    }
}
