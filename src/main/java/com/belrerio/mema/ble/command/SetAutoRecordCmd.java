/*
 * Builds a one-byte auto-record payload under codes 0x09/0x10 from the setting's state and posts
 * the setting to the device view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.AutoRecordSetting;

import java.util.ArrayList;
import java.util.List;

public class SetAutoRecordCmd extends BaseA001ExCommand {
    private final AutoRecordSetting autoRecordSetting;

    public SetAutoRecordCmd(AutoRecordSetting autoRecordSetting) {
        super(0x09, 0x10);
        this.autoRecordSetting=autoRecordSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        // The cast keeps only the low 8 bits of the state.
        datas.add((byte) autoRecordSetting.getState());
        getDeviceViewModel().getAutoRecord().postValue(autoRecordSetting);
        return datas;
    }

}
