/*
 * Base for incoming packets on UUID 0xA008 that carry a sub-identifier. The sub-id is set at
 * construction, getS_id returns it, and hasSid answers true.
 */
package com.belrerio.mema.ble.base;

public abstract class BaseA008ExReceive extends BaseReceive {

    private int s_id;

    public BaseA008ExReceive(int c_id, int s_id) {
        super(c_id);
        this.s_id = s_id;
    }

    @Override
    public boolean hasSid() {
        return true;
    }

    @Override
    public int getS_id() {
        return s_id;
    }

    @Override
    public int bleUuid() {
        return 0xA008;
    }
}
