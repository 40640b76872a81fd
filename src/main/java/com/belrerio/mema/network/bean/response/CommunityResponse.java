/*
 * One page of NewsInfo rows; besides page number and page count it also carries an int total,
 * which the other paged responses here lack.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.NewsInfo;

import java.util.List;

public class CommunityResponse {
    private int pageNum;
    private int pages;
    private List<NewsInfo> rows;
    private int total;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    public List<NewsInfo> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }
}
