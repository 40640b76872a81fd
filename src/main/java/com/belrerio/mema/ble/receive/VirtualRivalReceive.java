/*
 * Decodes a virtual-rival comparison of distance, ahead/behind flag, pace and time differences
 * into a VirtualRivalInfo. The result is posted to the device view model.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.VirtualRivalInfo;

// T8 -》 APP 虚拟对手
public class VirtualRivalReceive extends BaseA002ExReceive {

    public VirtualRivalReceive() {
        super(0x04, 0x0A);
    }

    @Override
    public void parsePacket(byte[] value) {

        // These are signed big-endian ints, so bytes FF FF FF FE give -2. The ahead/behind byte is
        // unsigned.
        int distance_diff = (value[3] & 0xff) << 24 | (value[4] & 0xff) << 16 | (value[5] & 0xff) << 8 | value[6] & 0xff;
        int ahead_behind = value[7] & 0xff;
        int pace_diff = (value[8] & 0xff) << 24 | (value[9] & 0xff) << 16 | (value[10] & 0xff) << 8 | value[11] & 0xff;
        int time_diff = (value[12] & 0xff) << 24 | (value[13] & 0xff) << 16 | (value[14] & 0xff) << 8 | value[15] & 0xff;

        VirtualRivalInfo exObj = new VirtualRivalInfo();
        exObj.setDistance(distance_diff);
        exObj.setType(ahead_behind);
        // The pace difference is stored through setSpeed, and the ahead/behind flag through
        // setType.
        exObj.setSpeed(pace_diff);
        exObj.setTime(time_diff);

        getDeviceViewModel().getVirtualRivalInfo().postValue(exObj);

        logMsg(exObj.toString());

    }
}
