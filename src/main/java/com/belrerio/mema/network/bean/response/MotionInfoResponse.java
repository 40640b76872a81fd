/*
 * Holds one page of MotionInfoEntity rows with its pageNum and pages; only reflection fills them,
 * since the class sets nothing.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.db.entity.MotionInfoEntity;

import java.util.List;

public class MotionInfoResponse {
    private List<MotionInfoEntity> rows;
    private int pageNum;
    private int pages;

    public List<MotionInfoEntity> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
