/*
 * Decodes warning-light settings, splitting byte 3 into a state and a type, then posts a
 * WarnLightSetting to the device view model.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.WarnLightSetting;
import com.belrerio.mema.utils.AppUtils;

public class WarnLightReceive extends BaseA002ExReceive {

    public WarnLightReceive() {
        super(0x04, 0x14);
    }

    @Override
    public void parsePacket(byte[] value) {
        int states = AppUtils.getBits(value[3], 5, 3);
        int type = AppUtils.getBits(value[3], 0, 5);
        // The limit comes from bytes 5 and 6, and byte 4 is skipped.
        int limit_value = (value[5] & 0xff) << 8 | value[6] & 0xff;

        WarnLightSetting exObj = new WarnLightSetting();
        exObj.setState(states);
        exObj.setType(type);
        // Lightness is always set to 100, whatever the packet contains.
        exObj.setLightness(100);
        // For type 0 the raw limit is scaled by ten, so a limit of 25 becomes a threshold of 250.
        // Other types keep the raw value.
        if (type == 0) {
            exObj.setThreshold(limit_value * 10);
        } else {
            exObj.setThreshold(limit_value);
        }


        getDeviceViewModel().getWarnLightSetting().postValue(exObj);

        logMsg(exObj.toString());
    }

}
