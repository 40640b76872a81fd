/*
 * Combines commId with the pageNum and pageSize paging ints and a session; any int left unset
 * stays 0, and that includes the page size.
 */
package com.belrerio.mema.network.bean.request;

public class GetCommentRequest {
    private int commId;
    private int pageNum;
    private int pageSize;
    private String session;

    public void setCommId(int commId) {
        this.commId = commId;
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
