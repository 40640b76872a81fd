/*
 * Wraps a single agnss string, which the getter returns exactly as set.
 */
package com.belrerio.mema.network.bean.response;

public class GnssResponse {
    private String agnss;

    public String getAgnss() {
        return agnss;
    }

    public void setAgnss(String agnss) {
        this.agnss = agnss;
    }
}
