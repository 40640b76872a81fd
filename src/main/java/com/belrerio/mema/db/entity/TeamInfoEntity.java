/*
 * Mutable bean describing a team tied to a user id: name, logo, bg, address, summary, a notice
 * with its date, and a timestamp. It has no logic; the ten-argument constructor assigns fields in
 * declaration order, and setters store values unchecked.
 */
package com.belrerio.mema.db.entity;

public class TeamInfoEntity {
    private Long id;
    private long userId;
    private String name;
    /**
     * logo and bg are plain Strings stored as given, with no URL or path format checked.
     */
    private String logo;
    private String bg;
    private String address;
    private String summary;
    /**
     * notice and noticeDate are separate fields, and setting one does not touch the other. Callers
     * must update both to keep the date matching the text.
     */
    private String notice;
    /**
     * noticeDate and timeStamp are both raw longs with no unit check. They sit next to each other
     * in the constructor, so swapping them compiles without warning.
     */
    private long noticeDate;
    private long timeStamp;

    public TeamInfoEntity(Long id, long userId, String name, String logo, String bg, String address, String summary, String notice, long noticeDate, long timeStamp) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.logo = logo;
        this.bg = bg;
        this.address = address;
        this.summary = summary;
        this.notice = notice;
        this.noticeDate = noticeDate;
        this.timeStamp = timeStamp;
    }

    public TeamInfoEntity() {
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBg() {
        return this.bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNotice() {
        return this.notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getNoticeDate() {
        return this.noticeDate;
    }

    public void setNoticeDate(long noticeDate) {
        this.noticeDate = noticeDate;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
