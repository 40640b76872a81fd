/*
 * Only setters are declared, so the class carries values one way; unlike most requests here it has
 * no session field, and an unset regType stays 0, which matches neither listed type.
 */
package com.belrerio.mema.network.bean.request;

/**
 * A log-in with a third-party account: its registration type (3 WeChat, 6 Facebook, as in the
 * binding list) and the ids that account has there.
 */
public class ThirdPartyLoginRequest {
    private int regType;
    private String openId;
    private String unionId;

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
