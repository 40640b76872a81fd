/*
 * Asks for one page of a team's users: team id, page number and page size as ints, and the session
 * value.
 */
package com.belrerio.mema.network.bean.request;

public class TeamUserPageRequest {
    private int id;
    private int pageNum;
    private int pageSize;
    private String session;

    public void setId(int id) {
        this.id = id;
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
