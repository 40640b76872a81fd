/*
 * Supplies no content but reports hasCrc as true; the superclass values 0x08 and 0x04 alone
 * identify this command.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

public class QueryLocReportCmd extends BaseA005ExCommand {

    public QueryLocReportCmd() {
        super(0x08, 0x04);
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
