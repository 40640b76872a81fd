/*
 * Carries the result of an upload as a string fitNumber and an int fitServerId; fitServerId reads
 * 0 if it is never set.
 */
package com.belrerio.mema.network.bean.response;

public class FitUploadResponse {

    private String fitNumber;
    private int fitServerId;

    public String getFitNumber() {
        return fitNumber;
    }

    public void setFitNumber(String fitNumber) {
        this.fitNumber = fitNumber;
    }

    public int getFitServerId() {
        return fitServerId;
    }

    public void setFitServerId(int fitServerId) {
        this.fitServerId = fitServerId;
    }
}
