/*
 * Encodes the power-saving switch as a single byte: bit 7 set when the state is 1, otherwise zero.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.SavaPowerSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 省电模式设置 0x09 0x22
 */
public class SetSavaPowerCmd extends BaseA001ExCommand {

    private final SavaPowerSetting savaPowerSetting;

    public SetSavaPowerCmd( SavaPowerSetting savaPowerSetting ) {
        super( 0x09, 0x22 );
        this.savaPowerSetting = savaPowerSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        // Only a state of exactly 1 turns the mode on and sends 0x80; any other value, such as 2
        // or -1, sends 0x00.
        if (savaPowerSetting.getState() == 1) {
            data.add( ( byte ) (1 << 7 | 0) );
        } else {
            data.add( ( byte ) 0 );
        }

        return data;
    }
}
