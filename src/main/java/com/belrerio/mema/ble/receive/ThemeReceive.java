/*
 * Reads the theme mode from byte 3 as an unsigned byte, wraps it in a ThemeSetting and posts it to
 * the device view model's theme setting so observers receive it.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.ThemeSetting;

public class ThemeReceive extends BaseA002ExReceive {

    public ThemeReceive() {
        super(0x04, 0x12);
    }

    @Override
    public void parsePacket(byte[] value) {
        int mode = value[3] & 0xff;
        ThemeSetting exObj = new ThemeSetting();
        exObj.setMode(mode);

        getDeviceViewModel().getThemeSetting().postValue(exObj);

        logMsg(exObj.toString());
    }
}
