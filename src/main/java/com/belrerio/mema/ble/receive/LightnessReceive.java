/*
 * Reads the lightness from byte 3 as 0 to 255, wraps it in a LightnessSetting, posts it to the
 * device view model and logs it.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.LightnessSetting;

public class LightnessReceive extends BaseA002ExReceive {

    public LightnessReceive() {
        super(0x04, 21);
    }

    @Override
    public void parsePacket(byte[] value) {
        int lightness = value[3] & 0xFF;

        LightnessSetting lightnessSetting = new LightnessSetting();
        lightnessSetting.setLightness(lightness);
        getDeviceViewModel().getLightnessSetting().postValue(lightnessSetting);
        logMsg(lightnessSetting.toString());
    }
}
