/*
 * Builds a LocTypeSetting from the mode byte and, when present, a supported-type byte, then posts
 * it to the view model. For mode 0xCE, it first resets the mode to 0 and sends that setting to the
 * device.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.LocTypeSetting;

public class LocTypeReceive extends BaseA002ExReceive {

    public LocTypeReceive() {
        super(0x04, 23);
    }

    @Override
    public void parsePacket(byte[] value) {
        // Byte 1 acts as a length; at 3 or more, byte 4 holds the supported type, and otherwise
        // supportType keeps its default.
        int len = value[1] & 0xFF;

        int type = value[3] & 0xFF;
        LocTypeSetting locTypeSetting = new LocTypeSetting();
        locTypeSetting.setMode(type);
        if (len >= 3) {
            int supportType = value[4] & 0xFF;
            locTypeSetting.setSupportType(supportType);
        }
        // The reset happens before posting, so observers see mode 0 rather than 0xCE.
        if(type==0xCE){
            locTypeSetting.setMode(0);
            BleClient.setLocType(locTypeSetting);
        }
        getDeviceViewModel().getLocTypeSetting().postValue(locTypeSetting);
        logMsg(locTypeSetting.toString());
    }
}
