/*
 * Read-only holder for a competition participant: avatar URL, flag, nickname and user id.
 */
package com.belrerio.mema.bean;

public class CompetitionPeople {
    private String headerUrl;
    private String nationalFlag;
    private String nickName;
    private long userId;

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public String getNickName() {
        return nickName;
    }

    public long getUserId() {
        return userId;
    }
}
