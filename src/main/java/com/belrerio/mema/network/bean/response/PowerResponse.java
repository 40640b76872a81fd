/*
 * Stores powerValue and powerZone as strings and updateDate as a long. Nothing here parses the
 * strings, so numeric use needs parsing by the caller, which throws on null or non-numeric text.
 */
package com.belrerio.mema.network.bean.response;

public class PowerResponse {
    private String powerValue;
    private String powerZone;
    private long updateDate;

    public String getPowerValue() {
        return powerValue;
    }

    public String getPowerZone() {
        return powerZone;
    }

    public void setPowerZone(String powerZone) {
        this.powerZone = powerZone;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setPowerValue(String powerValue) {
        this.powerValue = powerValue;
    }
}
