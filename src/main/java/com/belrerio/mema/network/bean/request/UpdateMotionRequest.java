/*
 * Holds an update for one motion record: its long id, name, record text, int motion type and the
 * session value, each set separately; fields left unset stay 0 or null.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateMotionRequest {
    private long id;
    private String motionName;
    private String motionRecord;
    private int motionType;
    private String session;

    public void setId(long id) {
        this.id = id;
    }

    public void setMotionName(String motionName) {
        this.motionName = motionName;
    }

    public void setMotionRecord(String motionRecord) {
        this.motionRecord = motionRecord;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
