/*
 * Holds a device mac, a session and a tailLightNum int, which reads 0 when its setter is never
 * called.
 */
package com.belrerio.mema.network.bean.request;

public class QueryDevLedImageRequest {
    private String mac;
    private String session;
    private int tailLightNum;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTailLightNum(int tailLightNum) {
        this.tailLightNum = tailLightNum;
    }
}
