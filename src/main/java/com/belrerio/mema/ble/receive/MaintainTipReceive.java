/*
 * Decodes three maintenance flags from bytes 2 and 3 and broadcasts them as a MaintainTipEvent on
 * the default EventBus instead of through the view model. The fields are kept only for the log
 * line built by toString.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.eventbus.MaintainTipEvent;
import com.belrerio.mema.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class MaintainTipReceive extends BaseA008ExReceive {
    private int maintainState;
    private int wholeMaintain;
    private int commonMaintain;

    public MaintainTipReceive() {
        super(0x04, 0x02);
    }

    @Override
    public void parsePacket(byte[] value) {
        // Both bytes are masked to 0 to 255 first, so sign extension cannot leak into the
        // extracted flags.
        int value1 = value[2] & 0xff;
        int value2 = value[3] & 0xff;
        // Each flag comes from AppUtils.getBits on a masked byte: arguments 7,1 on byte 2, and 4,1
        // and 5,1 on byte 3.
        maintainState = AppUtils.getBits(value1, 7, 1);
        wholeMaintain = AppUtils.getBits(value2, 4, 1);
        commonMaintain = AppUtils.getBits(value2, 5, 1);

        MaintainTipEvent maintainTipEvent = new MaintainTipEvent();
        maintainTipEvent.setMaintainState(maintainState);
        maintainTipEvent.setWholeMaintain(wholeMaintain);
        maintainTipEvent.setCommonMaintain(commonMaintain);
        // Posted on the parsing thread; each subscriber's registered thread mode decides where it
        // runs.
        EventBus.getDefault().post(maintainTipEvent);
        logMsg(toString());
    }

    @Override
    public String toString() {
        return "MaintainTipReceive{" +
                "maintainState=" + maintainState +
                ", wholeMaintain=" + wholeMaintain +
                ", commonMaintain=" + commonMaintain +
                '}';
    }
}
