/*
 * Splits byte 3 into a state field and a mode field, puts them in a SafeLightSetting whose
 * lightness is always 100, posts it to the view model and logs it.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.SafeLightSetting;
import com.belrerio.mema.utils.AppUtils;

public class SafeLightReceive extends BaseA002ExReceive {

    public SafeLightReceive() {
        super(0x04, 19);
    }

    @Override
    public void parsePacket(byte[] value) {
        // Both parts come from AppUtils.getBits on the same byte, the state with arguments 5,3 and
        // the mode with 0,5.
        int state = AppUtils.getBits(value[3], 5, 3);
        int mode = AppUtils.getBits(value[3], 0, 5);
        SafeLightSetting safeLightSetting = new SafeLightSetting();
        safeLightSetting.setState(state);
        safeLightSetting.setMode(mode);
        safeLightSetting.setLightness(100);

        getDeviceViewModel().getSafeLightSetting().postValue(safeLightSetting);
        logMsg(safeLightSetting.toString());
    }
}
