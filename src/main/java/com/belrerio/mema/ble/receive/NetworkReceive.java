/*
 * Reads the enable byte at index 4 into a NetworkSetting, logs it and posts it to the device view
 * model's network setting holder.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.NetworkSetting;

public class NetworkReceive extends BaseA006ExReceive {

    public NetworkReceive() {
        super(0x08, 6);
    }

    @Override
    public void parsePacket(byte[] value) {
        int enable = value[4] & 0xFF;
        NetworkSetting networkSetting = new NetworkSetting();
        networkSetting.setEnable(enable);

        logMsg(networkSetting.toString());
        getDeviceViewModel().getNetWorkSetting().postValue(networkSetting);

    }
}
