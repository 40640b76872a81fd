/*
 * Serialises a warning-light setting into the four content bytes returned by getContent, and posts
 * the same setting to the device view model each time the content is built.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.WarnLightSetting;

import java.util.ArrayList;
import java.util.List;

public class SetWarnLightCmd extends BaseA001ExCommand {
    private final WarnLightSetting warnLightSetting;

    public SetWarnLightCmd(WarnLightSetting warnLightSetting) {
        super(0x09, 0x1b);
        this.warnLightSetting = warnLightSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> list = new ArrayList<>();
        
        // The low bits carry the type and the state is shifted to bit 5, so type 1 with state 1
        // gives 0x01 | 0x20 = 0x21.
        list.add((byte) ((warnLightSetting.getType() & 0xff) | (warnLightSetting.getState() << 5)));
        list.add((byte) warnLightSetting.getLightness());
        // Type 0 sends the threshold divided by 10 (integer division), so 1500 goes out as 150 =
        // 0x00 0x96; every other type sends the raw value as 16 bits, high byte first.
        if (warnLightSetting.getType() == 0){
            list.add((byte) (((warnLightSetting.getThreshold()/10 >> 8) & 0xff)));
            list.add((byte) ((warnLightSetting.getThreshold()/10 & 0xff)));
        }else {
            list.add((byte) (((warnLightSetting.getThreshold() >> 8) & 0xff)));
            list.add((byte) (warnLightSetting.getThreshold() & 0xff));
        }
        // Runs on every call to getContent, so building the content twice posts the setting twice.
        getDeviceViewModel().getWarnLightSetting().postValue(warnLightSetting);
        return list;
    }
}
