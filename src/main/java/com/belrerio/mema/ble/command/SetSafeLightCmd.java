/*
 * Packs a safe-light setting into two bytes, state shifted above bit 5 with the mode in the low
 * bits and then lightness, and posts the setting to the device view model while doing so.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.SafeLightSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全灯设置 0x09 0x1A
 */
public class SetSafeLightCmd extends BaseA001ExCommand {
    private final SafeLightSetting safeLightSetting;

    public SetSafeLightCmd( SafeLightSetting safeLightSetting ) {
        super( 0x09, 0x1A );
        this.safeLightSetting = safeLightSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) ( safeLightSetting.getState() << 5 | safeLightSetting.getMode() ) );
        data.add( ( byte ) safeLightSetting.getLightness() );

        // This update runs each time getContent builds the payload, not in response to a device
        // reply.
        getDeviceViewModel().getSafeLightSetting().postValue( safeLightSetting );

        return data;
    }
}
