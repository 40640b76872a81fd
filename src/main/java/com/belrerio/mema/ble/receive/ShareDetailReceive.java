/*
 * Decodes a live data packet into a NaviInfo that holds product, navigation, speed, distance and
 * time. The result is only logged and not posted.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.ble.bean.NaviInfo;

// T8 -》 APP 实时数据
public class ShareDetailReceive extends BaseA008ExReceive {

    public ShareDetailReceive() {
        super(0xAA, 0x01);
    }

    @Override
    public void parsePacket(byte[] value) {

        // Product and navigation are single unsigned bytes (0 to 255), and speed is two bytes.
        // Distance and time are four-byte big-endian ints.
        int product = (value[3] & 0xff) ;
        int navi =  (value[4] & 0xff) ;
        int speed = (value[5] & 0xff) << 8 | value[6] & 0xff;
        int distance = (value[7] & 0xff) << 24 | (value[8] & 0xff) << 16 | (value[9] & 0xff) << 8 | value[10] & 0xff;
        int time = (value[11] & 0xff) << 24 | (value[12] & 0xff) << 16 | (value[13] & 0xff) << 8 | value[14] & 0xff;

        NaviInfo exObj = new NaviInfo();
        exObj.setProduct(product);
        exObj.setNavi(navi);
        exObj.setSpeed(speed);
        exObj.setDistance(distance);
        exObj.setTime(time);

        logMsg(exObj.toString());


    }
}
