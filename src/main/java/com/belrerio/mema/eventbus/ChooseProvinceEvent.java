/*
 * Mutable event carrying the chosen province's id and name. Unlike in ChooseCountryEvent, the id
 * here is a primitive int, so an unset id reads as 0.
 */
package com.belrerio.mema.eventbus;

/**
 * 选择省份
 */
public class ChooseProvinceEvent {
    private int provinceId;
    private String name;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
