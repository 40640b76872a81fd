/*
 * Holds one page of RecommendInfo rows with pageNum and pages; rows is null, not empty, when never
 * filled.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.RecommendInfo;

import java.util.List;

public class SearchUserResponse {
    private int pageNum;
    private List<RecommendInfo> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<RecommendInfo> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
