/*
 * Describes one competition activity: title, description, cover, share and activity links,
 * registration start, start and end times, status, participant count and avatars, registration
 * status and ranking. It is Serializable and a MultiItemEntity, so a multi-type list adapter can
 * pick a layout for each item from getItemType.
 */
package com.belrerio.mema.network.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class CompetitionInfo implements Serializable, MultiItemEntity {
    private List<String> userHeader;
    private int activityStatus;
    private String shareUrl;
    private String activityTitle;
    private int id;
    private String coverUrl;
    private String activityDescribe;
    private long activityStartTime;
    /**
     * ranking and activityId are boxed, so null can stand for a missing value where an int or long
     * would read 0.
     */
    private Integer ranking;
    private int registStatus;
    private int peopleNumber;
    private long activityEndTime;
    private Long activityId;
    private long registStartTime;
    private String activityUrl;
    /**
     * type is the only field with a setter; it stays 0 until setType is called.
     */
    private int type;

    public List<String> getUserHeader() {
        return userHeader;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public int getId() {
        return id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getActivityDescribe() {
        return activityDescribe;
    }

    public long getActivityStartTime() {
        return activityStartTime;
    }

    public Integer getRanking() {
        return ranking;
    }

    public int getRegistStatus() {
        return registStatus;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public Long getActivityId() {
        return activityId;
    }

    public long getRegistStartTime() {
        return registStartTime;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
