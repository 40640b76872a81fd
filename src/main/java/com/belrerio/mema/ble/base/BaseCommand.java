/*
 * Common base for outgoing commands. Subclasses supply the payload through getContent and the
 * target characteristic through bleUuid. makePduBits turns that payload into the frame bytes. The
 * view model and the logger are reached through app-wide singletons.
 */
package com.belrerio.mema.ble.base;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.List;

public abstract class BaseCommand {

    protected int c_id;
    protected int s_id;

    public BaseCommand(int c_id, int s_id) {
        this.c_id = c_id;
        this.s_id = s_id;
    }

    /**
     * Used by commands without a sub-identifier; s_id then stays at its default of 0.
     */
    public BaseCommand(int c_id) {
        this.c_id = c_id;
    }

    public DeviceViewModel getDeviceViewModel() {
        return ViewModelHelper.getInstance().getDeviceViewModel();
    }

    public void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }

    public abstract List<Byte> makePduBits();

    public abstract int bleUuid();

    protected abstract List<Byte> getContent();


}
