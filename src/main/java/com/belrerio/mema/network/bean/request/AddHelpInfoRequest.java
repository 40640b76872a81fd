/*
 * Carries contact details together with a userCode and session. It has setters only and does no
 * validation of the mail or phone format.
 */
package com.belrerio.mema.network.bean.request;

/**
 * Any field left unset stays null.
 */
public class AddHelpInfoRequest {
    private String mail;
    private String phoneNum;
    private String session;
    private String userCode;

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
