/*
 * Builds the old-protocol device-info request by overriding makePduBits to return its own two-byte
 * frame.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 旧协议：获取设备信息0x01
 */
public class GetDevInfoCmd extends BaseOldCommand {
    public GetDevInfoCmd() {
        super(0x01);
    }

    @Override
    public CommandEntity makePduBits() {
        CommandEntity commandEntity = new CommandEntity();
        // c_id and a zero length, as OtaCmd sends
        byte[] data = new byte[2];
        // Only byte 0 is written; byte 1 keeps the array's default 0.
        data[0] = (byte) c_id;
        commandEntity.setData(data);
        return commandEntity;
    }
}
