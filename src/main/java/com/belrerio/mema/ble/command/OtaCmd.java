/*
 * Produces a CommandEntity whose data is two bytes: c_id, followed by a byte left at Java's
 * default of zero.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;

public class OtaCmd extends BaseOldCommand {
    public OtaCmd() {
        super(0x02);
    }

    @Override
    public CommandEntity makePduBits() {
        CommandEntity commandEntity = new CommandEntity();
        byte[] data = new byte[2];
        data[0] = (byte) c_id;
        commandEntity.setData(data);
        return commandEntity;
    }
}
