/*
 * Parses a location-report setting, made of an enable byte at index 4 and a 16-bit big-endian
 * interval at bytes 5 and 6. It logs the setting and posts it to the view model.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.LocReportSetting;

public class LocReportReceive extends BaseA006ExReceive {


    public LocReportReceive() {
        super(0x08, 4);
    }

    @Override
    public void parsePacket(byte[] value) {
        int enable = value[4] & 0xFF;
        // The interval spans 0 to 65535; for example, bytes 01 2C give 300.
        int gap = ((value[5] & 0xFF) << 8) | (value[6] & 0xFF);

        LocReportSetting setting = new LocReportSetting();
        setting.setEnable(enable);
        setting.setGap(gap);
        logMsg(setting.toString());
        getDeviceViewModel().getLocReportSetting().postValue(setting);
    }
}
