/*
 * Event carrying one boolean show flag, read through isShow.
 */
package com.belrerio.mema.eventbus;

/**
 * 故障修复提示
 */
public class FaultRepairEvent {
    private boolean show;

    public boolean isShow() {
        return show;
    }
}
