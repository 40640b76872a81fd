/*
 * Wraps a single int amapStatus, which reads 0 until setAmapStatus is called.
 */
package com.belrerio.mema.network.bean.response;

public class AMapStateResponse {

    private int amapStatus;

    public int getAmapStatus() {
        return amapStatus;
    }

    public void setAmapStatus(int amapStatus) {
        this.amapStatus = amapStatus;
    }
}
