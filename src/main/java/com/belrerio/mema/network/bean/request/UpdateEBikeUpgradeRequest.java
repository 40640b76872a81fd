/*
 * Same as UpdateDeviceUpgradeRequest without naviVersion: a MAC String, the session value and a
 * status String.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateEBikeUpgradeRequest {
    private String mac;
    private String session;
    private String status;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
