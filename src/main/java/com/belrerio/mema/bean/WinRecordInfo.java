/*
 * Holds one win record: a long date, a prize name, a user name and a headUrl, each with a plain
 * getter and setter.
 */
package com.belrerio.mema.bean;

public class WinRecordInfo {
    /**
     * Stored as a bare long; nothing here fixes a unit or time zone, so callers decide how to
     * format it.
     */
    private long date;
    private String prizeName;
    private String userName;
    private String headUrl;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
