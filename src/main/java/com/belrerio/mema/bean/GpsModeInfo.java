/*
 * Mutable triple of an integer mode with country and name strings. Nothing is checked, so unset
 * strings stay null and mode stays zero.
 */
package com.belrerio.mema.bean;

public class GpsModeInfo {
    private int mode;
    private String country;
    private String name;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
