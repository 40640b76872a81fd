/*
 * Sends the location mode as one byte. It posts the setting to the device view model while the
 * payload is being built, inside getContent.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.LocTypeSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位设置
 */
public class SetLocTypeCmd extends BaseA001ExCommand {

    private final LocTypeSetting locTypeSetting;

    public SetLocTypeCmd(LocTypeSetting locTypeSetting) {
        super((byte) 0x09, (byte) 0x21);
        this.locTypeSetting = locTypeSetting;
    }


    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();

        content.add((byte)(locTypeSetting.getMode() & 0xFF));

        getDeviceViewModel().getLocTypeSetting().postValue(locTypeSetting);
        return content;
    }
}
