/*
 * Combines dataType and motionType with startDate and endDate strings, a timeZone int and a
 * session, each filled through its own setter.
 */
package com.belrerio.mema.network.bean.request;

public class MotionRequest {
    private int dataType;
    /**
     * Dates are strings with no ordering check, so endDate may come before startDate; timeZone
     * defaults to 0 when it is never set.
     */
    private String endDate;
    private String startDate;
    private String session;
    private int timeZone;
    private int motionType;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }
}
