/*
 * Takes the top bit of byte 3 as the power-saving state, posts it as a SavaPowerSetting to the
 * view model and logs it.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.SavaPowerSetting;

public class SavePowerReceive extends BaseA002ExReceive {

    public SavePowerReceive() {
        super(0x04, 24);
    }

    @Override
    public void parsePacket(byte[] value) {
        // Masking before the shift gives only 0 or 1; 0x80 gives 1 and 0x7F gives 0.
        int state = (value[3] & 0xFF) >> 7;

        SavaPowerSetting savaPowerSetting = new SavaPowerSetting();
        savaPowerSetting.setState(state);

        getDeviceViewModel().getSavaPowerSetting().postValue(savaPowerSetting);
        logMsg(savaPowerSetting.toString());

    }
}
