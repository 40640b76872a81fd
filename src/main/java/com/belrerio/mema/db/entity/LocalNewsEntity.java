/*
 * Holds one locally made post: text content, an address, a long date, a list of picture strings, a
 * wh string and int states for comments, phone type, privacy and upload, plus the owning user id
 * and a linked motion id. It holds data only; accessors read or write single fields with no
 * checks. The picture list is shared by reference with whoever set it, and all status values are
 * stored exactly as given.
 */
package com.belrerio.mema.db.entity;

import java.util.List;

public class LocalNewsEntity {
    private Long id;
    /**
     * userId and motionId are primitive longs, 0 when unset, so an unset value cannot be told
     * apart from a real id of 0.
     */
    private long userId;
    /**
     * uuid is stored as a plain string; nothing here generates it or checks its form.
     */
    private String uuid;
    private String content;
    private String address;
    /**
     * date is a raw long; this class sets no unit or epoch for it.
     */
    private long date;
    /**
     * picList keeps the list passed in, and its getter returns that same list, so adding pictures
     * through the getter changes this object. It is null, not empty, when never set.
     */
    private List<String> picList;
    /**
     * wh is a single free-form string with no format enforced here.
     */
    private String wh;
    /**
     * commentStatus, phoneType, privacyState and uploadState are unchecked ints that read 0 after
     * the no-arg constructor.
     */
    private int commentStatus;
    private long motionId;
    private int phoneType;
    private int privacyState;
    private int uploadState;

    /**
     * Arguments follow field order. The int status parameters sit side by side, so swapping two of
     * them still compiles.
     */
    public LocalNewsEntity(Long id, long userId, String uuid, String content, String address, long date, List<String> picList, String wh, int commentStatus, long motionId, int phoneType, int privacyState, int uploadState) {
        this.id = id;
        this.userId = userId;
        this.uuid = uuid;
        this.content = content;
        this.address = address;
        this.date = date;
        this.picList = picList;
        this.wh = wh;
        this.commentStatus = commentStatus;
        this.motionId = motionId;
        this.phoneType = phoneType;
        this.privacyState = privacyState;
        this.uploadState = uploadState;
    }

    public LocalNewsEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Returns the live list or null; callers should null-check it before iterating.
     */
    public List<String> getPicList() {
        return this.picList;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }

    public String getWh() {
        return this.wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public int getCommentStatus() {
        return this.commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public long getMotionId() {
        return this.motionId;
    }

    public void setMotionId(long motionId) {
        this.motionId = motionId;
    }

    public int getPhoneType() {
        return this.phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getPrivacyState() {
        return this.privacyState;
    }

    public void setPrivacyState(int privacyState) {
        this.privacyState = privacyState;
    }

    public int getUploadState() {
        return this.uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
