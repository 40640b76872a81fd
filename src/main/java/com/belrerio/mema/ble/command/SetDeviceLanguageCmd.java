/*
 * Sends a device language type as a one-byte payload through the extended command base.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetDeviceLanguageCmd extends BaseA001ExCommand {
    private final int type;
    public SetDeviceLanguageCmd(int type) {
        super((byte) 0x09, (byte) 0x0A);
        this.type = type;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Only the low 8 bits are kept, so type 258 is sent as 2.
        content.add((byte)(type & 0xFF));
        return content;
    }
}
