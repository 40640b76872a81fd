/*
 * Sends the theme mode as one payload byte and posts the setting to the device view model while
 * building it.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.ThemeSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题设置 0x09 0x19
 */
public class SetThemeCmd extends BaseA001ExCommand {

    private final ThemeSetting themeSetting;

    public SetThemeCmd( ThemeSetting themeSetting ) {
        super( 0x09, 0x19 );
        this.themeSetting = themeSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) themeSetting.getMode() );

        // This runs on every getContent call, not on a device reply.
        getDeviceViewModel().getThemeSetting().postValue( themeSetting );

        return data;
    }
}
