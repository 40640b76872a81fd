/*
 * Read-only entry of a country list with flag link, English and Chinese names and cnFirst; each
 * reads null or 0 unless filled by reflection.
 */
package com.belrerio.mema.network.bean;

public class CountryInfo {
    private int id;
    private String nationalFlag;
    private String enName;
    private String cnFirst;
    private String cnName;

    public String getEnName() {
        return enName;
    }

    public String getCnFirst() {
        return cnFirst;
    }

    public String getCnName() {
        return cnName;
    }

    public int getId() {
        return id;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }
}
