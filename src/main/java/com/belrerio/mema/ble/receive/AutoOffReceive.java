/*
 * Reads byte 3 of an auto-off packet as an unsigned value, stores it as the setting's type and
 * posts the result to the device view model.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.AutoOffSetting;

public class AutoOffReceive extends BaseA002ExReceive {
    public AutoOffReceive() {
        super(0x04, 0x0d);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int state_A =  bytes[3] & 0xff;
        AutoOffSetting autoOffSettings = new AutoOffSetting();
        autoOffSettings.setType(state_A);
        getDeviceViewModel().getAutoOff().postValue(autoOffSettings);
        logMsg(autoOffSettings.toString());
    }
}
