/*
 * Splits byte 3 of an auto-page packet into an on/off flag in bit 7 and an item number in the low
 * seven bits, then posts the result.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.AutoPageSetting;

public class AutoPageReceive extends BaseA002ExReceive {
    public AutoPageReceive() {
        super(0x04, 0x10);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        // The byte is sign-extended, but both masks discard the extra bits, so 0x85 still yields
        // state 1 and item 5.
        int state_byte = bytes[3];
        int state = (state_byte & 0x80) >> 7;
        int item = state_byte & 0x7f;
        AutoPageSetting autoPageSetting = new AutoPageSetting();
        autoPageSetting.setState(state);
        autoPageSetting.setItem(item);
        getDeviceViewModel().getAutoPage().postValue(autoPageSetting);
        logMsg(autoPageSetting.toString());
    }
}
