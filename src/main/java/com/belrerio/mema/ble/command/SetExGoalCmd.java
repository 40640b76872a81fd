/*
 * Encodes the exercise goal as nine bytes: an enable/type flag, then distance and time as
 * big-endian 32-bit values. It also posts the same setting to the device view model each time the
 * payload is built.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.ExGoalSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动目标
 */
public class SetExGoalCmd extends BaseA001ExCommand {

    private final ExGoalSetting exGoalSetting;

    public SetExGoalCmd(ExGoalSetting exGoalSetting) {
        super((byte) 0x09, (byte) 0x04);
        this.exGoalSetting = exGoalSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Enabled with remain type 1 gives 0x81 and enabled with any other type gives 0x80.
        // Disabled gives 0x00 and ignores the type.
        if (exGoalSetting.getIsEnable() == 1){
            if (exGoalSetting.getRemainType() == 1){
                content.add((byte) 0x81);
            }
            else {
                content.add((byte) 0x80);
            }
        }
        else {
            content.add((byte) 0x00);
        }
        content.add((byte) (exGoalSetting.getDistance() >> 24 & 0xFF));
        content.add((byte) (exGoalSetting.getDistance() >> 16 & 0xFF));
        content.add((byte) (exGoalSetting.getDistance() >> 8 & 0xFF));
        content.add((byte) (exGoalSetting.getDistance() & 0xFF));
        // Time follows distance, high byte first: 600 becomes 00 00 02 58.
        content.add((byte) (exGoalSetting.getTime() >> 24 & 0xFF));
        content.add((byte) (exGoalSetting.getTime() >> 16 & 0xFF));
        content.add((byte) (exGoalSetting.getTime() >> 8 & 0xFF));
        content.add((byte) (exGoalSetting.getTime() & 0xFF));

        getDeviceViewModel().getExGoalSetting().postValue(exGoalSetting);

        return content;
    }
}
