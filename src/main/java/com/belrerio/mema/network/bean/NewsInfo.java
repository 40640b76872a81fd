/*
 * Carries one news item as a mutable data object: its author's display fields, its text and
 * pictures, its counters and an attached CommunityRecordInfo. Every method reads or writes exactly
 * one field and does nothing else, so no state is derived or checked. The id, responseV303,
 * language and recordId fields have getters but no setters, so nothing in this class assigns them.
 * Any field that is never assigned keeps the Java default: 0 for the numeric fields, null for the
 * strings, lists and the nested object.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class NewsInfo {
    /**
     * Nothing in this class writes this field, so getId returns 0 unless it is filled by means
     * outside these methods.
     */
    private int id;
    private long userId;
    private List<String> giveUserheaderList;
    /**
     * This field is read-only here: getResponseV303 returns null unless the object is filled from
     * outside.
     */
    private CommunityRecordInfo responseV303;
    private String desc;
    /**
     * createDate and createDateStr are set separately, and neither setter updates the other, so a
     * caller that changes one must also change the other to keep them matching.
     */
    private long createDate;
    /**
     * giveStatus and giveCount are independent: setGiveStatus does not change giveCount. A caller
     * toggling the status must adjust the count itself, for example from 4 to 5.
     */
    private int giveStatus;
    private String trans;
    private String pendantUrl;
    private String createDateStr;
    private int giveCount;
    private String headerUrl;
    private String language;
    private String nickName;
    private int commentsCount;
    private String privacyStatus;
    private int followStatus;
    private int level;
    private List<CommunityPicInfo> pictureList;
    /**
     * No setter exists for this field, so it stays 0 unless assigned from outside this class.
     */
    private long recordId;
    private List<CerInfo> certifiUrl;
    private String address;
    private String specifications;
    /**
     * This field can be written but not read back, because the class has no getter for it.
     */
    private int uploadState;

    public int getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * object. The result may be null.
     */
    public List<String> getGiveUserheaderList() {
        return giveUserheaderList;
    }

    public void setGiveUserheaderList(List<String> giveUserheaderList) {
        this.giveUserheaderList = giveUserheaderList;
    }

    public CommunityRecordInfo getResponseV303() {
        return responseV303;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getGiveStatus() {
        return giveStatus;
    }

    public void setGiveStatus(int giveStatus) {
        this.giveStatus = giveStatus;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public void setPendantUrl(String pendantUrl) {
        this.pendantUrl = pendantUrl;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public int getGiveCount() {
        return giveCount;
    }

    public void setGiveCount(int giveCount) {
        this.giveCount = giveCount;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getPrivacyStatus() {
        return privacyStatus;
    }

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the stored list reference. It is null when nothing set it, so callers must check
     * before they iterate.
     */
    public List<CommunityPicInfo> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<CommunityPicInfo> pictureList) {
        this.pictureList = pictureList;
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * The same list reference that setCertifiUrl stored. Null when it was never set.
     */
    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public void setCertifiUrl(List<CerInfo> certifiUrl) {
        this.certifiUrl = certifiUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
