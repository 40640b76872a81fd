/*
 * Combines a dataSource int, pageNum and pageSize paging, a session, lat and lon strings and a
 * searchNameOrId string.
 */
package com.belrerio.mema.network.bean.request;

public class OfflineActivityRequest {
    private int dataSource;
    private int pageNum;
    private int pageSize;
    private String session;
    private String lat;
    private String lon;
    /**
     * One string holds the search value; nothing here tells a name from an id, and an unset value
     * stays null while the unset ints stay 0.
     */
    private String searchNameOrId;

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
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

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setSearchNameOrId(String searchNameOrId) {
        this.searchNameOrId = searchNameOrId;
    }
}
