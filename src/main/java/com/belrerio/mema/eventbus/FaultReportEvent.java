/*
 * Mutable event carrying one fault report as a content string, which is null until set.
 */
package com.belrerio.mema.eventbus;

/**
 * 故障上报
 */
public class FaultReportEvent {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
