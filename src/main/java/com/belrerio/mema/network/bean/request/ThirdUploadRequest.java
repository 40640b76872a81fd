/*
 * Holds an upload request made of three string type labels (apiType, phoneType, platformType), a
 * session string and an int operateType. Each field has a plain getter and setter.
 */
package com.belrerio.mema.network.bean.request;

public class ThirdUploadRequest {
    private String apiType;
    private String phoneType;
    private String platformType;
    private String session;
    /**
     * operateType is the only primitive field, so it reads as 0 when unset while the four strings
     * stay null.
     */
    private int operateType;

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
