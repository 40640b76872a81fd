/*
 * Page of LikeInfo rows with page number and page count, read through getters only; an unfilled
 * instance gives a null list.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.LikeInfo;

import java.util.List;

public class LikeListResponse {
    private int pageNum;
    private List<LikeInfo> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<LikeInfo> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
