/*
 * Has the same fields and types as GetUserCommunityRequest (pageNum, pageSize, session and a long
 * userId); each is set on its own and defaults to 0 or null.
 */
package com.belrerio.mema.network.bean.request;

public class PersonCycleRequest {
    private int pageNum;
    private int pageSize;
    private String session;
    private long userId;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
