package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.BackLightSetting;
import com.belrerio.mema.utils.AppUtils;

/**
 * Decodes a backlight packet into a BackLightSetting: the type from byte 3 and, when present, two
 * flag bits from byte 4.
 */
public class BackLightReceive extends BaseA002ExReceive {
    public BackLightReceive() {
        super(0x04, 0x0c);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int type =  bytes[3] & 0xff;
        BackLightSetting backLightSetting = new BackLightSetting();
        backLightSetting.setType(type);
        // Four-byte packets set only the type; enable and autoEnable are then left at the bean's
        // defaults.
        if (bytes.length >= 5){
            // Enable and autoEnable come from the single bits that getBits selects at positions 7
            // and 6 of the same byte.
            int enable = AppUtils.getBits( bytes[4], 7, 1);
            int autoEnable =  AppUtils.getBits( bytes[4], 6, 1);
            backLightSetting.setEnable(enable);
            backLightSetting.setAutoEnable(autoEnable);
        }
        getDeviceViewModel().getBackLight().postValue(backLightSetting);
        logMsg(backLightSetting.toString());
    }
}
