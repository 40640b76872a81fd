/*
 * Gathers the entries of a sign-up form for an activity: contact details, identity number, region,
 * remarks, user name and the session value. Every field has only a setter, and all but activitId
 * are Strings, so any value left unset stays null while activitId stays 0.
 */
package com.belrerio.mema.network.bean.request;

public class SignUpRequest {
    private int activitId;
    private String address;
    private String email;
    /**
     * Gender is a String here, while LoginBeanResponse returns it as an int.
     */
    private String gender;
    private String mobileNum;
    private String numberId;
    private String region;
    private String remarks;
    private String session;
    private String userName;
    private String wechat;

    public void setActivitId(int activitId) {
        this.activitId = activitId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
