/*
 * Holds a single int, res, with a getter and a setter.
 */
package com.belrerio.mema.bean;

public class CardInfo {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
