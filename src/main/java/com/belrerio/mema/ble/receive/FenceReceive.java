/*
 * Decodes a geofence packet into a FenceSetting with an enable byte, a 16-bit radius and signed
 * 32-bit longitude and latitude. The setting is only logged, not posted to the view model.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.FenceSetting;

public class FenceReceive extends BaseA006ExReceive {
    public FenceReceive() {
        super(0x08, 0x00);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int state_a = bytes[4] & 0xff;
        int radius_a = ((bytes[5] & 0xff) << 8) | (bytes[6] & 0xff);
        // Longitude comes before latitude, and both keep their sign. The packet must hold at least
        // 15 bytes, up to index 14.
        int lng = ((bytes[7] & 0xff) << 24) | ((bytes[8] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | (bytes[10] & 0xff);
        int lat = ((bytes[11] & 0xff) << 24) | ((bytes[12] & 0xff) << 16) | ((bytes[13] & 0xff) << 8) | (bytes[14] & 0xff);
        FenceSetting cmd = new FenceSetting();
        cmd.setEnable(state_a);
        cmd.setRadius(radius_a);
        cmd.setLng(lng);
        cmd.setLat(lat);
        logMsg(cmd.toString());
    }
}
