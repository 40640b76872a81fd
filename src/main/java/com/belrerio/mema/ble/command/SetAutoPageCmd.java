/*
 * Builds a one-byte auto-page payload under codes 0x09/0x12 and posts the setting to the device
 * view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.AutoPageSetting;

import java.util.ArrayList;
import java.util.List;

public class SetAutoPageCmd extends BaseA001ExCommand {
    private final AutoPageSetting autoPageSetting;

    public SetAutoPageCmd(AutoPageSetting autoPageSetting) {
        super(0x09, 0x12);
        this.autoPageSetting=autoPageSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        // State is shifted into bit 7 and OR-ed with the item, so state 1 with item 3 gives 0x83.
        // An item above 127 would overlap the state bit.
        datas.add((byte) (((autoPageSetting.getState())<<7)|(autoPageSetting.getItem()&0xff)));
        getDeviceViewModel().getAutoPage().postValue(autoPageSetting);
        return datas;
    }
}
