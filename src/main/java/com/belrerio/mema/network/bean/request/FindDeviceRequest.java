/*
 * Holds a device mac and model plus a session, all strings that stay null until they are set.
 */
package com.belrerio.mema.network.bean.request;

public class FindDeviceRequest {
    private String mac;
    private String model;
    private String session;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
