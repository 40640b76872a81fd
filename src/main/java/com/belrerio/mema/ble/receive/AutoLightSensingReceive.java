/*
 * Reads the auto light-sensing state from byte 3 as an unsigned value and posts it to the device
 * view model as an AutoLightSensingSetting.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.AutoLightSensingSetting;

public class AutoLightSensingReceive extends BaseA002ExReceive {
    public AutoLightSensingReceive() {
        super(0x04, 0x15);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        // The whole byte is stored unmasked, so values other than 0 and 1 pass through unchanged.
        int state_A = bytes[3] & 0xff;
        AutoLightSensingSetting autoLightSettings = new AutoLightSensingSetting();
        autoLightSettings.setState(state_A);
        getDeviceViewModel().getAutoLightSensingSetting().postValue(autoLightSettings);
        logMsg(autoLightSettings.toString());
    }
}
