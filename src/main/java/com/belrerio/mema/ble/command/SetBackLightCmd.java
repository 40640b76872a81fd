/*
 * Builds a two-byte backlight payload under codes 0x09/0x0e, a type byte followed by a flags byte,
 * and posts the setting to the device view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.BackLightSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置背光
 */
public class SetBackLightCmd extends BaseA001ExCommand {

    private final BackLightSetting backLightSetting;

    public SetBackLightCmd(BackLightSetting backLightSetting) {
        super(0x09, 0x0e);
        this.backLightSetting = backLightSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) backLightSetting.getType());
        int enable = backLightSetting.getEnable() << 7;
        int autoEnable = backLightSetting.getAutoEnable() << 6;
        // Enable sits in bit 7 and auto-enable in bit 6, so setting both to 1 gives 0xC0. The
        // lower six bits stay zero unless either value exceeds 1.
        datas.add((byte) (enable | autoEnable));
        getDeviceViewModel().getBackLight().postValue(backLightSetting);
        return datas;
    }
}
