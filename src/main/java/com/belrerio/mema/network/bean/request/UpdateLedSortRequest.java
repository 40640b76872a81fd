/*
 * Sends an ordering of LED images for a device: its MAC String, the session value, an int
 * tailLightNum and the list of DevLedImageInfo entries.
 */
package com.belrerio.mema.network.bean.request;

import com.belrerio.mema.bean.DevLedImageInfo;

import java.util.List;

public class UpdateLedSortRequest {
    private String mac;
    private String session;
    private int tailLightNum;
    private List<DevLedImageInfo> list;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTailLightNum(int tailLightNum) {
        this.tailLightNum = tailLightNum;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up in this
     * request.
     */
    public void setList(List<DevLedImageInfo> list) {
        this.list = list;
    }
}
