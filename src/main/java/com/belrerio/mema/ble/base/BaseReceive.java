/*
 * Common base for incoming packets. Subclasses report their UUID and optional sub-id, and they
 * decode raw bytes in parsePacket. The command id set at construction is exposed through getCmdId.
 */
package com.belrerio.mema.ble.base;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

public abstract class BaseReceive {
    private int c_id;

    public BaseReceive(int c_id) {
        this.c_id = c_id;
    }

    public int getCmdId() {
        return c_id;
    }

    public DeviceViewModel getDeviceViewModel() {
        return ViewModelHelper.getInstance().getDeviceViewModel();
    }

    /**
     * Subclasses that return true here also supply a meaningful getS_id.
     */
    public abstract boolean hasSid();

    public abstract int getS_id();

    public abstract int bleUuid();

    public abstract void parsePacket(byte[] values);

    public void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }
}
