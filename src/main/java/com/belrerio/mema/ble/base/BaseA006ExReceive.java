/*
 * Base for incoming packets on UUID 0xA006 that carry a sub-identifier. The sub-id is set once at
 * construction, and log messages are passed to the DeviceController singleton.
 */
package com.belrerio.mema.ble.base;

import com.belrerio.mema.ble.DeviceController;

public abstract class BaseA006ExReceive extends BaseReceive {
    private final int s_id;

    public BaseA006ExReceive(int c_id, int s_id) {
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
        return 0xA006;
    }

    @Override
    public void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }
}
