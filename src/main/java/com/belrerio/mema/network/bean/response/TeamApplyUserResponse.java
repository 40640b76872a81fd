/*
 * Holds one page of TeamPeopleReviewEntity rows with pageNum and pages; no setters exist, so only
 * reflection writes these fields.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;

import java.util.List;

public class TeamApplyUserResponse {
    private List<TeamPeopleReviewEntity> rows;
    private int pageNum;
    private int pages;

    public List<TeamPeopleReviewEntity> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
