/*
 * Holds a TeamPeopleEntity list plus userSum, an int kept apart from the list, so nothing here
 * ties it to the list's size.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.db.entity.TeamPeopleEntity;

import java.util.List;

public class TeamUserResponse {
    private List<TeamPeopleEntity> userList;
    private int userSum;

    public List<TeamPeopleEntity> getUserList() {
        return userList;
    }

    public int getUserSum() {
        return userSum;
    }
}
