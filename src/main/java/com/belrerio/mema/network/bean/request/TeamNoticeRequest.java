/*
 * Carries notice text for a team, the team id, a separate notice id and the session value; both
 * ids are ints that stay 0 if never set.
 */
package com.belrerio.mema.network.bean.request;

public class TeamNoticeRequest {
    private String desc;
    private String session;
    private int teamId;
    private int id;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
