/*
 * Holds mobile and password strings plus receiveType as a boxed Integer, so an unset receiveType
 * stays null instead of becoming 0.
 */
package com.belrerio.mema.network.bean.request;

public class MobileLoginRequest {
    private String mobile;
    private String password;
    private Integer receiveType;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReceiveType(Integer receiveType) {
        this.receiveType = receiveType;
    }
}
