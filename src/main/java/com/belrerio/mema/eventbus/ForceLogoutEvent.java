/*
 * Signals a forced logout, with an integer tip code that defaults to 0.
 */
package com.belrerio.mema.eventbus;

/**
 * 账户下线
 */
public class ForceLogoutEvent {
    private int tip;
    public int getTip() {
        return tip;
    }
    public void setTip(int tip) {
        this.tip = tip;
    }
}
