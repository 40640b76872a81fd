/*
 * Sends the lightness value as a single byte. It posts the same setting object to the device view
 * model whenever the payload is built.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.LightnessSetting;

import java.util.ArrayList;
import java.util.List;

public class SetLightnessCmd extends BaseA001ExCommand {
    private final LightnessSetting lightnessSetting;
    public SetLightnessCmd(LightnessSetting lightnessSetting) {
        super((byte) 0x09, (byte) 0x1C);
        this.lightnessSetting = lightnessSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Values above 255 keep only their low 8 bits, so 256 is sent as 0.
        content.add((byte)(lightnessSetting.getLightness() & 0xFF));
        getDeviceViewModel().getLightnessSetting().postValue(lightnessSetting);
        return content;
    }
}
