/*
 * Combines a communityType int with the pageNum and pageSize paging values and a session; all
 * three ints default to 0, so skipping setPageSize leaves a page size of 0.
 */
package com.belrerio.mema.network.bean.request;

public class GetCommunityListRequest {
    private int communityType;
    private int pageNum;
    private int pageSize;
    private String session;

    public void setCommunityType(int communityType) {
        this.communityType = communityType;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
