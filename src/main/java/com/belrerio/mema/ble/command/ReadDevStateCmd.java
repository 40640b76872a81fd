/*
 * Supplies no content and reports hasCrc as false; the superclass values 0x05 and 0x03 alone
 * identify this command.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

public class ReadDevStateCmd extends BaseA005ExCommand {

    public ReadDevStateCmd() {
        super(0x05, 0x03);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }

    @Override
    public boolean hasCrc() {
        return false;
    }
}
