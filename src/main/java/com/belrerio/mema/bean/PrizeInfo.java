/*
 * Pairs a name string with an int res. Both are freely settable and default to null and zero.
 */
package com.belrerio.mema.bean;

public class PrizeInfo {
    private String name;
    private int res;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
