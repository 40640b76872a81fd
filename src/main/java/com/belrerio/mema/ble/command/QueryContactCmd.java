/*
 * Supplies no content but reports hasCrc as true; the superclass values 0x08 and 0x01 alone
 * identify this command.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

public class QueryContactCmd extends BaseA005ExCommand {
    public QueryContactCmd() {
        super(0x08, 0x01);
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
