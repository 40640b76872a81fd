/*
 * Adds isCompetition, motionType and timeType to the usual pageNum, pageSize and session paging
 * values, with every unset int left at 0.
 */
package com.belrerio.mema.network.bean.request;

public class MotionInfoRequest {
    private int pageNum;
    private int pageSize;
    private String session;
    /**
     * A String rather than a boolean, so an unset value is null and any text is stored unchanged.
     */
    private String isCompetition;
    private int motionType;
    private int timeType;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setIsCompetition(String isCompetition) {
        this.isCompetition = isCompetition;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}
