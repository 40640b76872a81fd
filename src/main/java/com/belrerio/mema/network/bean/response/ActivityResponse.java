/*
 * Holds one page of ActivitySummaryInfo rows with the page number and page count; there are no
 * setters, so an unfilled instance returns a null list and zeros.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.bean.ActivitySummaryInfo;

import java.util.List;

public class ActivityResponse {
    private List<ActivitySummaryInfo> rows;
    private int pageNum;
    private int pages;

    public List<ActivitySummaryInfo> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
