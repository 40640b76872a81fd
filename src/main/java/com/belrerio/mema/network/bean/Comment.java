/*
 * One comment on community content: its text and id, the author's id, nickname, avatar, pendant
 * image and certification images, language, creation time, and a second user named by
 * personNickName and personUserId. Only trans and showType have setters, so they are the only
 * fields code can change after the object is filled.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class Comment {
    private long userId;
    private String commContent;
    private int id;
    private String pendantUrl;
    /**
     * Despite its name this is a list of CerInfo objects, each holding one image link, and it is
     * null when absent.
     */
    private List<CerInfo> certifiUrl;
    private String nickName;
    private String trans;
    private int showType;
    private String language;
    private long createDate;
    private String headerUrl;
    private String personNickName;
    private long personUserId;

    public long getUserId() {
        return userId;
    }

    public String getCommContent() {
        return commContent;
    }

    public int getId() {
        return id;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getLanguage() {
        return language;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getPersonNickName() {
        return personNickName;
    }

    public long getPersonUserId() {
        return personUserId;
    }
}
