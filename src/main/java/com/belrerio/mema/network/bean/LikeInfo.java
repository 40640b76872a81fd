/*
 * Describes one user entry as plain fields whose accessors read and write them directly, with no
 * checks. It has exactly the same fields and accessors as RecommendInfo, but the two types are
 * unrelated, so converting one into the other means copying each field.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class LikeInfo {
    private List<CerInfo> certifiUrl;
    private int followStatus;
    private String headerUrl;
    private String nationalFlag;
    private String nickName;
    private String pendantUrl;
    private long userId;

    /**
     * Returns the stored list reference, so changes made through it show up in this object. It is
     * null until set.
     */
    public List<CerInfo> getCertifiUrl() {
        return certifiUrl;
    }

    public void setCertifiUrl(List<CerInfo> certifiUrl) {
        this.certifiUrl = certifiUrl;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public void setNationalFlag(String nationalFlag) {
        this.nationalFlag = nationalFlag;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public void setPendantUrl(String pendantUrl) {
        this.pendantUrl = pendantUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
