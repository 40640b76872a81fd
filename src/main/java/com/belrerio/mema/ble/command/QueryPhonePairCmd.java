/*
 * Supplies no content but reports hasCrc as true; the superclass values 0x08 and 0x03 alone
 * identify this command.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

public class QueryPhonePairCmd extends BaseA005ExCommand {
    public QueryPhonePairCmd() {
        super(0x08, 0x03);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
