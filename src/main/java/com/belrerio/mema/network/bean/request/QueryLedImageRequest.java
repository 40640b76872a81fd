/*
 * Combines deviceType and imgListType with pageNum and pageSize paging, a session and an imgNameId
 * string.
 */
package com.belrerio.mema.network.bean.request;

public class QueryLedImageRequest {
    private String deviceType;
    private int imgListType;
    private int pageNum;
    private int pageSize;
    private String session;
    /**
     * imgNameId stays null when unset, while imgListType and the page values default to 0, so
     * among those fields only imgNameId can show that a value was never given.
     */
    private String imgNameId;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setImgListType(int imgListType) {
        this.imgListType = imgListType;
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

    public void setImgNameId(String imgNameId) {
        this.imgNameId = imgNameId;
    }
}
