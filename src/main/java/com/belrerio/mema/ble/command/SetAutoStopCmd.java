/*
 * Builds the auto-stop payload under codes 0x09/0x13 and posts the setting to the device view
 * model each time the payload is built.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.AutoStopSetting;

import java.util.ArrayList;
import java.util.List;

public class SetAutoStopCmd extends BaseA001ExCommand {
    private final AutoStopSetting autoStopSetting;

    public SetAutoStopCmd(AutoStopSetting autoStopSetting) {
        super(0x09, 0x13);
        this.autoStopSetting=autoStopSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) autoStopSetting.getState());
        // With a null speed the payload is only the state byte. Otherwise two more bytes carry the
        // speed big-endian, so 300 gives 01 2C, and only its low 16 bits are kept.
        if (autoStopSetting.getSpeed() != null) {
            datas.add((byte) ((autoStopSetting.getSpeed() >> 8) & 0xff));
            datas.add((byte) (autoStopSetting.getSpeed() & 0xff));
        }
        getDeviceViewModel().getAutoStop().postValue(autoStopSetting);
        return datas;
    }
}
