/*
 * Holds one page of RouteListInfo rows with pageNum and pages; all three fields are read-only here
 * and default to null and 0.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.RouteListInfo;

import java.util.List;

public class SelectRouteResponse {
    private List<RouteListInfo> rows;
    private int pageNum;
    private int pages;

    public List<RouteListInfo> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
