/*
 * Holds one page of MergeRecordInfo rows with its pageNum and the total page count pages; nothing
 * in the class sets them, so only reflection fills them.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.MergeRecordInfo;

import java.util.List;

public class MergeResponse {
    private int pageNum;
    private List<MergeRecordInfo> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<MergeRecordInfo> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
