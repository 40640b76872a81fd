/*
 * Builds a fixed three-byte legacy frame whose last byte has bit 7 cleared for format 0 and set
 * for any other value.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 修改主界面时间表示方式
 * 0  00:00(24)
 * 1  00:00 am/pm(12)
 *
 */

public class SetTimeFormatCmd extends BaseOldCommand {
    private final int timeFormat;
    public SetTimeFormatCmd( int timeFormat) {
        super(04);
        this.timeFormat = timeFormat;
    }

    @Override
    public CommandEntity makePduBits() {
        CommandEntity commandEntity = new CommandEntity();
        byte[] data = new byte[3];
        data[0] = 4;
        data[1] = 1;
        if(timeFormat==0){
            // Format 0 gives 0x02 and any nonzero format gives 0x82; the 0x7f mask keeps the high
            // bit clear.
            data[2] = 2&0x7f;
        }else{
            data[2] = (byte) (2|(1<<7));
        }
        commandEntity.setData(data);
        return commandEntity;
    }
}
