/*
 * Holds the session, registration type and account ids.
 */
package com.belrerio.mema.network.bean.request;

/**
 * Binds a third-party account to the signed-in account, or unbinds it: its registration type and
 * its ids, as the binding list gives them.
 */
public class BindRequest {
    private String session;
    /**
     * An int, so leaving regType unset sends 0. The two ids stay null unless set, and nothing here
     * checks that they belong together.
     */
    private int regType;
    private String openId;
    private String unionId;

    public void setSession(String session) {
        this.session = session;
    }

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
