/*
 * Reads byte 3 of an auto-record packet as an unsigned state and publishes it through the device
 * view model's auto-record value.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.AutoRecordSetting;

public class AutoRecordReceive extends BaseA002ExReceive {
    public AutoRecordReceive() {
        super(0x04, 0x0e);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int state_A = bytes[3] & 0xff;
        AutoRecordSetting autoRecordSetting = new AutoRecordSetting();
        autoRecordSetting.setState(state_A);
        getDeviceViewModel().getAutoRecord().postValue(autoRecordSetting);
        logMsg(autoRecordSetting.toString());
    }
}
