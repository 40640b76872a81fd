/*
 * Builds a fixed three-byte legacy frame whose last byte keeps a constant low value and sets bit 7
 * when the switch is on.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 提示音设置0x04
 */

public class SetSoundCmd extends BaseOldCommand {
    private final int soundSwitch;

    public SetSoundCmd( int soundSwitch) {
        super(0x04);
        this.soundSwitch=soundSwitch;
    }

    @Override
    public CommandEntity makePduBits() {
        CommandEntity commandEntity = new CommandEntity();
        byte[] data = new byte[3];
        data[0] = 4;
        data[1] = 1;
        // Zero sends 0x04; any nonzero value, not only 1, sends 0x84.
        if(soundSwitch==0){
            data[2] = 4;
        }else{
            data[2] = (byte) (4|(1<<7));
        }
        commandEntity.setData(data);
        return commandEntity;
    }
}
