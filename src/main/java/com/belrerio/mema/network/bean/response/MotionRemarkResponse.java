/*
 * Holds a read-only pair of strings, motionName and motionRecord, each null until filled.
 */
package com.belrerio.mema.network.bean.response;

public class MotionRemarkResponse {
    private String motionName;
    private String motionRecord;

    public String getMotionName() {
        return motionName;
    }

    public String getMotionRecord() {
        return motionRecord;
    }
}
