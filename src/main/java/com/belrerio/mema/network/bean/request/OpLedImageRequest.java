/*
 * Holds a long id, a session and an operate int; an operate that is never set reads as 0.
 */
package com.belrerio.mema.network.bean.request;

public class OpLedImageRequest {
    private long id;
    private String session;
    private int operate;

    public void setId(long id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }
}
