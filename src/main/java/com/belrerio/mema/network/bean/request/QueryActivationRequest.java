/*
 * Carries only a serialNum string and has no session field.
 */
package com.belrerio.mema.network.bean.request;

public class QueryActivationRequest {
    private String serialNum;

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
