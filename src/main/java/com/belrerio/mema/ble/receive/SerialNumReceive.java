/*
 * Extracts a length-prefixed serial number from the packet. When it is non-empty, it stores it on
 * the device controller and schedules activation and device-info work for the controller's MAC and
 * the current user's id and session.
 */
package com.belrerio.mema.ble.receive;

import android.text.TextUtils;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

public class SerialNumReceive extends BaseA008ExReceive {

    public SerialNumReceive() {
        super(0x03, 0x01);
    }

    @Override
    public void parsePacket(byte[] value) {
        // The length comes from byte 3 and is capped at the bytes after index 3, so the copy below
        // never reads past the array; a zero length gives an empty array.
        int len = Math.min(value[3] & 0xFF, Math.max(0, value.length - 4));
        byte[] data = new byte[len];
        System.arraycopy(value, 4, data, 0, len);
        String serialNum = AppUtils.fromBytes(data);
        // An empty serial skips the controller update and both work requests and only logs.
        if (!TextUtils.isEmpty(serialNum)) {
            logMsg("serialNum==" + serialNum);
            DeviceController.getInstance().setSerialNum(serialNum);
            WorkUtils.addActivationWork(DeviceController.getInstance().getMac(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
            WorkUtils.addDeviceInfoWork(DeviceController.getInstance().getMac(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
        } else {
            logMsg("serialNum==null");
        }
    }
}
