/*
 * Read-only contact details for help: mail, phone number and user code, each a String that may be
 * null.
 */
package com.belrerio.mema.network.bean;

public class HelpInfo {
    private String mail;
    private String phoneNum;
    private String userCode;

    public String getMail() {
        return mail;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getUserCode() {
        return userCode;
    }
}
