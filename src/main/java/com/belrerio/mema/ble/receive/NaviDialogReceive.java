/*
 * Reads one state byte at index 3 into a NaviDialogSetting, logs it and posts it to the device
 * view model for observers.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.NaviDialogSetting;

public class NaviDialogReceive extends BaseA002ExReceive {


    public NaviDialogReceive() {
        super(0x04, 22);
    }

    @Override
    public void parsePacket(byte[] value) {
        int state = value[3] & 0xFF;

        NaviDialogSetting naviDialogSetting = new NaviDialogSetting();
        naviDialogSetting.setState(state);

        logMsg(naviDialogSetting.toString());
        getDeviceViewModel().getNaviDialogSetting().postValue(naviDialogSetting);
    }
}
