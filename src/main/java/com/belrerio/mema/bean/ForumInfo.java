/*
 * Mutable record of one posted message: author names, avatar address, text body and a numeric
 * date. Each field has its own getter and setter, with no validation.
 */
package com.belrerio.mema.bean;

public class ForumInfo {
    private String atName;
    private String avatarUrl;
    private String content;
    private long date;
    private String nickName;

    public String getAtName() {
        return atName;
    }

    public void setAtName(String atName) {
        this.atName = atName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    /**
     * The date is a raw long. Its unit and epoch are fixed by whoever calls setDate, not by this
     * class.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
