/*
 * Holds a summary of one activity: status, cover, name, start time, number of people, registration
 * status, city, owning team and meeting address, plus a list of header strings. It has getters
 * only and no setters, so every value comes from direct field writes.
 */
package com.belrerio.mema.bean;

import java.util.List;

public class ActivitySummaryInfo {
    /**
     * This field has no default, so it is null when absent and callers must check it before
     * iterating.
     */
    private List<String> userHeader;
    private int activityStatus;
    private int id;
    private String cover;
    private String activityName;
    private long activityStartTime;
    private int peopleNumber;
    private int registStatus;
    private String activityCity;
    private String teamLogo;
    private String teamName;
    private String collectionAddress;

    public List<String> getUserHeader() {
        return userHeader;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getActivityName() {
        return activityName;
    }

    public long getActivityStartTime() {
        return activityStartTime;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public int getRegistStatus() {
        return registStatus;
    }

    public String getActivityCity() {
        return activityCity;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getCollectionAddress() {
        return collectionAddress;
    }
}
