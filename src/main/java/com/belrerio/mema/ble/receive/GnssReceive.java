/*
 * Reacts to a GNSS notification by choosing a follow-up request. When the top bit of byte 2 is
 * set, it fetches GNSS data, using the current-device call or the background call depending on
 * byte 3; otherwise it asks the controller to query all file info.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.network.RxHelper;

public class GnssReceive extends BaseA008ExReceive {

    public GnssReceive() {
        super(0x05, 0);
    }

    @Override
    public void parsePacket(byte[] value) {
        // Only bit 7 of byte 2 matters; the arithmetic shift of a negative byte keeps that bit in
        // position, and & 0x01 drops the sign fill.
        int state = (value[2] >> 7) & 0x01;
        logMsg("GnssReceive state==" + state);
        // Packets shorter than four bytes carry no type byte and are handled exactly like type 0.
        if (value.length >= 4) {
            int type = value[3] & 0xFF;
            logMsg("GnssReceive type==" + type);
            // Type 0 fetches GNSS info for the current device, and any non-zero type uses
            // getBkGnss; in both branches a clear state bit falls back to queryAllFileInfo.
            if (type == 0) {
                if (state == 1) {
                    RxHelper.getGnssInfo(DeviceController.getInstance().getCurrentDevice());
                } else {
                    DeviceController.getInstance().queryAllFileInfo();
                }
            } else {
                if (state == 1) {
                    RxHelper.getBkGnss();
                } else {
                    DeviceController.getInstance().queryAllFileInfo();
                }
            }
        } else {
            if (state == 1) {
                RxHelper.getGnssInfo(DeviceController.getInstance().getCurrentDevice());
            } else {
                DeviceController.getInstance().queryAllFileInfo();
            }
        }
    }
}
