/*
 * Signals a successful FIT upload, carrying the FIT number as text and the motion id as an int.
 */
package com.belrerio.mema.eventbus;

/**
 * fit文件上传成功了
 */
public class FitUploadOkEvent {
    private String fitNumber;
    /**
     * Defaults to 0 when not set.
     */
    private int motionId;

    public String getFitNumber() {
        return fitNumber;
    }

    public void setFitNumber(String fitNumber) {
        this.fitNumber = fitNumber;
    }

    public int getMotionId() {
        return motionId;
    }

    public void setMotionId(int motionId) {
        this.motionId = motionId;
    }
}
