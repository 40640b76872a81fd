/*
 * Page of CompetitionPeople rows with page number and page count, read through getters only; an
 * unfilled instance gives a null list.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.bean.CompetitionPeople;

import java.util.List;

public class CompetitionPeopleResponse {
    private int pageNum;
    private List<CompetitionPeople> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<CompetitionPeople> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
