/*
 * Read-only holder of a notice's text, its long creation date and an int id.
 */
package com.belrerio.mema.bean;

public class TeamNoticeInfo {
    private String desc;
    private long createDate;
    private int id;

    public String getDesc() {
        return desc;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }
}
