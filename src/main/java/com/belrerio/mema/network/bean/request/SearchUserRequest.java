/*
 * Describes one page of a user search: page number and page size as ints, the search text, and the
 * session value, all set through setters only.
 */
package com.belrerio.mema.network.bean.request;

public class SearchUserRequest {
    private int pageNum;
    private int pageSize;
    private String searchName;
    private String session;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
