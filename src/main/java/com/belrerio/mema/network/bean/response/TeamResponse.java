/*
 * Holds one page of TeamInfo rows with pageNum and pages, each field left at its Java default
 * until filled.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.TeamInfo;

import java.util.List;

public class TeamResponse {
    private int pageNum;
    private List<TeamInfo> rows;
    private int pages;

    public int getPageNum() {
        return pageNum;
    }

    public List<TeamInfo> getRows() {
        return rows;
    }

    public int getPages() {
        return pages;
    }
}
