/*
 * Carries dataType plus the pageNum and pageSize paging values as ints, each 0 when its setter is
 * never called.
 */
package com.belrerio.mema.network.bean.request;

public class CountryInfoRequest {
    private int dataType;
    private int pageNum;
    private int pageSize;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
