/*
 * Holds one page of CloudRouteInfo rows with pageNum and pages; the class exposes only getters, so
 * the values come from reflection.
 */
package com.belrerio.mema.network.bean.response;

import com.belrerio.mema.network.bean.CloudRouteInfo;

import java.util.List;

public class RideRouteResponse {
    private List<CloudRouteInfo> rows;
    private int pageNum;
    private int pages;

    public List<CloudRouteInfo> getRows() {
        return rows;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
