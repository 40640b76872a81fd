/*
 * Combines timeType, dataType and locatType ints with pageNum and pageSize paging, a dateInfo
 * string, a locatId string and a session, each set through its own setter.
 */
package com.belrerio.mema.network.bean.request;

public class RankingRequest {
    private String session;
    private int timeType;
    private int dataType;
    private int locatType;
    private int pageNum;
    private int pageSize;
    /**
     * dateInfo and locatId are strings left null when unset, whereas the five ints fall back to 0,
     * so an unset int cannot be told apart from an explicit 0.
     */
    private String dateInfo;
    private String locatId;

    public void setSession(String session) {
        this.session = session;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setLocatType(int locatType) {
        this.locatType = locatType;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDateInfo(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    public void setLocatId(String locatId) {
        this.locatId = locatId;
    }
}
