/*
 * Carries the fields of a report about a piece of content and its author; each value has its own
 * setter and the class has no getters, so nothing here reads them back.
 */
package com.belrerio.mema.network.bean.request;

public class ReportRequest {
    private String contentDesc;
    private int contentId;
    private int contentType;
    private String describes;
    private int reportedType;
    /**
     * Declared long while contentId is an int, so user ids beyond the int range fit here.
     */
    private long reportedUserId;
    private String session;

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public void setReportedType(int reportedType) {
        this.reportedType = reportedType;
    }

    public void setReportedUserId(long reportedUserId) {
        this.reportedUserId = reportedUserId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
