/*
 * Supplies no content but reports hasCrc as true; the superclass values 0x08 and 0x06 alone
 * identify this command.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

public class QueryNetworkCmd extends BaseA005ExCommand {
    public QueryNetworkCmd() {
        super(0x08, 0x06);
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
