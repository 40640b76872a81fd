/*
 * Builds a one-byte auto light sensing payload under codes 0x09/0x15 from the setting's state and
 * posts the setting to the device view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.AutoLightSensingSetting;

import java.util.ArrayList;
import java.util.List;

public class SetAutoLightSensingCmd extends BaseA001ExCommand {

    private final AutoLightSensingSetting autoLightSensingSetting;

    public SetAutoLightSensingCmd(AutoLightSensingSetting autoLightSensingSetting) {
        super(0x09, 0x15);
        this.autoLightSensingSetting=autoLightSensingSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) autoLightSensingSetting.getState());
        // The view model is updated each time the payload is built, so building it again posts the
        // setting again.
        getDeviceViewModel().getAutoLightSensingSetting().postValue(autoLightSensingSetting);
        return datas;
    }

}
