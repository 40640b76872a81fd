/*
 * Holds an hrType int and six strings (hhr, hhrZone, mhhr, mhr, mhrZone and session), each set on
 * its own, with unset strings left null and an unset hrType left 0.
 */
package com.belrerio.mema.network.bean.request;

public class HRRequest {
    private int hrType;
    private String hhr;
    /**
     * Each zone value is a single string; any structure inside it is up to the caller and is not
     * checked here.
     */
    private String hhrZone;
    private String mhhr;
    private String mhr;
    private String mhrZone;
    private String session;

    public void setHrType(int hrType) {
        this.hrType = hrType;
    }

    public void setHhr(String hhr) {
        this.hhr = hhr;
    }

    public void setHhrZone(String hhrZone) {
        this.hhrZone = hhrZone;
    }

    public void setMhhr(String mhhr) {
        this.mhhr = mhhr;
    }

    public void setMhr(String mhr) {
        this.mhr = mhr;
    }

    public void setMhrZone(String mhrZone) {
        this.mhrZone = mhrZone;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
