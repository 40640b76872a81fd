package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.AutoStopSetting;

/**
 * Decodes the auto-stop state and an optional speed, then posts them as an AutoStopSetting.
 */
public class AutoStopReceive extends BaseA002ExReceive {
    public AutoStopReceive() {
        super(0x04, 0x11);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int state_A = bytes[3] & 0xff;
        AutoStopSetting settings = new AutoStopSetting();
        settings.setState(state_A);
        // The speed needs bytes 4 and 5, so only packets of six or more bytes set it; the bytes
        // 0x00 0x64 give 100. Shorter packets leave the speed at the bean's default.
        if (bytes.length > 5){
            int speed = ((bytes[4] & 0xff) << 8) | (bytes[5] & 0xff);
            settings.setSpeed(speed);
        }
        getDeviceViewModel().getAutoStop().postValue(settings);
        logMsg(settings.toString());
    }
}
