/*
 * Builds a one-byte auto-off payload under codes 0x09/0x0F from the type and mirrors that type
 * into the device view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.AutoOffSetting;

import java.util.ArrayList;
import java.util.List;

public class SetAutoOffCmd extends BaseA001ExCommand {

    private final int type;

    public SetAutoOffCmd(int type) {
        super(0x09, 0x0F);
        this.type=type;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) type);
        // A fresh AutoOffSetting is posted with only the type set, so any other fields it has keep
        // their defaults for observers.
        AutoOffSetting autoOffSetting=new AutoOffSetting();
        autoOffSetting.setType(type);
        getDeviceViewModel().getAutoOff().postValue(autoOffSetting);
        return datas;
    }
}
