/*
 * Sends the chosen sport mode as a single payload byte and posts the setting to the device view
 * model's sport-mode value while building it.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.SportModeSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动模式设置 0x09 0x0D
 */
public class SetSportModeCmd extends BaseA001ExCommand {
    private final SportModeSetting sportModeSetting;

    public SetSportModeCmd( SportModeSetting sportModeSetting ) {
        super( 0x09, 0x0D );
        this.sportModeSetting = sportModeSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) sportModeSetting.getMode() );

        // The view model is updated whenever this payload is built, apart from any reply from the
        // device.
        getDeviceViewModel().getSportMode().postValue( sportModeSetting );

        return data;
    }

}
