/*
 * Holds one page of TeamPeopleEntity rows with pageNum and pages; TeamUserResponse holds the same
 * entity as a flat list with a count.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.db.entity.TeamPeopleEntity;

import java.util.List;

public class TeamUserPageResponse {
    private int pageNum;
    private List<TeamPeopleEntity> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<TeamPeopleEntity> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
