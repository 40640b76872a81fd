/*
 * Holds the values hhr, mhhr and mhr and the zone strings hhrZone and mhrZone, all as text, plus
 * an int hrType and a long updateDate. Each field has a plain getter and setter, with no parsing
 * of the string values.
 */
package com.belrerio.mema.network.bean.response;

public class HRResponse {
    private String hhr;
    private String hhrZone;
    private int hrType;
    private String mhhr;
    private String mhr;
    private String mhrZone;
    /**
     * updateDate is a long, so it can hold values beyond the int range. It reads 0 until
     * setUpdateDate is called, and no time unit or conversion is applied here.
     */
    private long updateDate;

    public String getHhr() {
        return hhr;
    }

    public void setHhr(String hhr) {
        this.hhr = hhr;
    }

    public String getHhrZone() {
        return hhrZone;
    }

    public void setHhrZone(String hhrZone) {
        this.hhrZone = hhrZone;
    }

    public int getHrType() {
        return hrType;
    }

    public void setHrType(int hrType) {
        this.hrType = hrType;
    }

    public String getMhhr() {
        return mhhr;
    }

    public void setMhhr(String mhhr) {
        this.mhhr = mhhr;
    }

    public String getMhr() {
        return mhr;
    }

    public void setMhr(String mhr) {
        this.mhr = mhr;
    }

    public String getMhrZone() {
        return mhrZone;
    }

    public void setMhrZone(String mhrZone) {
        this.mhrZone = mhrZone;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
