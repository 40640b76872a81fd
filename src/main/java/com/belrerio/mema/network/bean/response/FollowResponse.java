/*
 * Page of FollowInfo rows with page number and page count, exposed through getters only; an
 * unfilled instance gives a null list.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.FollowInfo;

import java.util.List;

public class FollowResponse {
    private int pageNum;
    private List<FollowInfo> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<FollowInfo> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
