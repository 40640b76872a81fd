/*
 * Decodes the exercise-goal packet: a flag byte followed by a distance and a time, each as a
 * big-endian 32-bit value. The result is posted as an ExGoalSetting.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.ExGoalSetting;

public class ExGoalReceive extends BaseA002ExReceive {
    public ExGoalReceive() {
        super(0x04, 0x09);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        // The byte is kept signed, which is harmless because bits above 7 are masked off; 0x83
        // gives enable 1 and remainType 3.
        int state_A = bytes[3];
        // Distance uses bytes 4–7 and time bytes 8–11, so a packet shorter than 12 bytes throws
        // ArrayIndexOutOfBoundsException.
        int dis = ((bytes[4] & 0xff) << 24) | ((bytes[5] & 0xff) << 16) | ((bytes[6] & 0xff) << 8) | (bytes[7] & 0xff);
        int time = ((bytes[8] & 0xff) << 24) | ((bytes[9] & 0xff) << 16) | ((bytes[10] & 0xff) << 8) | (bytes[11] & 0xff);

        ExGoalSetting exGoalSetting = new ExGoalSetting();
        exGoalSetting.setIsEnable((state_A >> 7) & 1); //是否启动里程目标提示
        exGoalSetting.setRemainType(state_A & 0x7f);//提醒剩余里程或者时间
        exGoalSetting.setDistance(dis);
        exGoalSetting.setTime(time);

        getDeviceViewModel().getExGoalSetting().postValue(exGoalSetting);
        logMsg(exGoalSetting.toString());
    }
}
