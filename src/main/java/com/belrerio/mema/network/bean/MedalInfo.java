/*
 * One medal as listed: number, condition, name, type, status, date and two image links, a normal
 * one and a grey one. Only medalName has a setter, so it is the one field code can rewrite after
 * loading.
 */
package com.belrerio.mema.network.bean;

public class MedalInfo {
    private int medalNo;
    private int medalCondition;
    private String medalUrl;
    /**
     * status, medalDate and medalType are Strings, not numbers or enums, so any comparison on them
     * is on text.
     */
    private String status;
    private String medalName;
    private int id;
    private String medalDate;
    private String medalGreyUrl;
    private String medalType;

    public int getMedalNo() {
        return medalNo;
    }

    public int getMedalCondition() {
        return medalCondition;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public int getId() {
        return id;
    }

    public String getMedalDate() {
        return medalDate;
    }

    public String getMedalGreyUrl() {
        return medalGreyUrl;
    }

    public String getMedalType() {
        return medalType;
    }
}
