/*
 * Reads the sport mode from byte 3 as an unsigned value from 0 to 255, wraps it in a
 * SportModeSetting and posts it to the device view model's sport-mode value.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.SportModeSetting;

public class SportModeReceive extends BaseA002ExReceive {

    public SportModeReceive() {
        super(0x04, 0x0B);
    }

    @Override
    public void parsePacket(byte[] value) {
        int mode = value[3] & 0xff;
        SportModeSetting exObj = new SportModeSetting();
        exObj.setMode(mode);

        getDeviceViewModel().getSportMode().postValue(exObj);

        logMsg(exObj.toString());
    }
}
