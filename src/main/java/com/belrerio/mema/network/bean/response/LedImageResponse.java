/*
 * Page of LedImageInfo rows with page number and page count, read through getters only; an
 * unfilled instance gives a null list.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.bean.LedImageInfo;

import java.util.List;

public class LedImageResponse {
    private int pageNum;
    private List<LedImageInfo> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<LedImageInfo> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
