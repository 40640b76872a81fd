/*
 * Pairs a community id with a text value named trans; the string is null until set.
 */
package com.belrerio.mema.eventbus;

public class TransEvent {
    private int commId;
    private String trans;

    public int getCommId() {
        return commId;
    }

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }
}
