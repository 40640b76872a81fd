/*
 * Page of CompetitionInfo rows with page number and page count, read through getters only; an
 * unfilled instance gives a null list.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.CompetitionInfo;

import java.util.List;

public class CompetitionResponse {
    private List<CompetitionInfo> rows;
    private int pageNum;
    private int pages;

    public List<CompetitionInfo> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
