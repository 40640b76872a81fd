/*
 * Carries a new nick name and the session value, both Strings set through setters.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateNickNameRequest {
    private String nickName;
    private String session;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
