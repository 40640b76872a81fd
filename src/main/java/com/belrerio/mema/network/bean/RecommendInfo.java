/*
 * Holds one recommended user entry in plain fields with direct accessors and no validation. Its
 * fields and accessors match LikeInfo one for one, but the two types share no supertype beyond
 * Object, so code handling both must treat them separately.
 */
package com.belrerio.mema.network.bean;

import java.util.List;

public class RecommendInfo {
    private List<CerInfo> certifiUrl;
    private int followStatus;
    private String headerUrl;
    private String nationalFlag;
    private String nickName;
    private String pendantUrl;
    /**
     * userId is a long, so it can hold ids beyond the int range used by ActivityInfo.getUserId.
     * Narrowing it for that class would lose the high bits.
     */
    private long userId;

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
