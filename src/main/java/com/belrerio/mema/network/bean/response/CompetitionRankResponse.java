/*
 * Page of CompetitionRank rows with page number and page count, read through getters only; an
 * unfilled instance gives a null list.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.bean.CompetitionRank;

import java.util.List;

public class CompetitionRankResponse {
    private int pageNum;
    private List<CompetitionRank> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<CompetitionRank> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
