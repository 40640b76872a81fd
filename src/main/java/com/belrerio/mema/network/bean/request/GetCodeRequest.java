/*
 * Carries mobile, receiveType and mesType, all as strings; receiveType is a String here, whereas
 * ChangePERequest keeps it as an int.
 */
package com.belrerio.mema.network.bean.request;

public class GetCodeRequest {
    private String mobile;
    private String receiveType;
    private String mesType;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public void setMesType(String mesType) {
        this.mesType = mesType;
    }
}
