/*
 * Read-only holder for a person who can be mentioned: avatar URL, nickname and team name.
 */
package com.belrerio.mema.bean;

public class AtPeopleInfo {
    private String headerUrl;
    private String nickName;
    private String teamName;

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTeamName() {
        return teamName;
    }
}
