/*
 * Collects the values for a password reset: mobile number, receive type, cache key, new password
 * and SMS code, each set by its own setter and never read back within the class.
 */
package com.belrerio.mema.network.bean.request;

public class ResetPasswordRequest {
    private String mobile;
    /**
     * A String here, unlike the int receiveType of UserBindingRequest.
     */
    private String receiveType;
    private String cacheKey;
    private String password;
    private String smsCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
