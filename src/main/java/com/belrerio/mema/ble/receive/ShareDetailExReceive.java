/*
 * Decodes a live route packet of four big-endian fields into a NaviRouteInfo: longitude, latitude,
 * slope and altitude. The object is only logged and is not published anywhere.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.ble.bean.NaviRouteInfo;

// T8 -》 APP 实时数据
public class ShareDetailExReceive extends BaseA008ExReceive {

    public ShareDetailExReceive() {
        super(0xAA, 0x02);
    }

    @Override
    public void parsePacket(byte[] value) {

        int lon = (value[3] & 0xff) << 24 | (value[4] & 0xff) << 16 | (value[5] & 0xff) << 8 | value[6] & 0xff;
        int lat = (value[7] & 0xff) << 24 | (value[8] & 0xff) << 16 | (value[9] & 0xff) << 8 | value[10] & 0xff;
        // Slope is read as an unsigned two-byte value, so it ranges from 0 to 65535. The four-byte
        // fields, by contrast, are signed ints.
        int slope = (value[11] & 0xff) << 8 | value[12] & 0xff;
        int altitude = (value[13] & 0xff) << 24 | (value[14] & 0xff) << 16 | (value[15] & 0xff) << 8 | value[16] & 0xff;

        NaviRouteInfo exObj = new NaviRouteInfo();
        exObj.setLon(lon);
        exObj.setLat(lat);
        exObj.setSlope(slope);
        exObj.setAltitude(altitude);


        logMsg(exObj.toString());


    }
}
