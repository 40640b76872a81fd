/*
 * Holds the mobile, receiveType, session and smsCode values for one request, filled through
 * setters only; no getters exist, so the class never reads them back.
 */
package com.belrerio.mema.network.bean.request;

public class ChangePERequest {
    private String mobile;
    private int receiveType;
    private String session;
    private String smsCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
