/*
 * Supplies no content and reports hasCrc as false; the superclass values 0x08 and 0x02 alone
 * identify this command.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

public class QueryChatCmd extends BaseA005ExCommand {
    public QueryChatCmd() {
        super(0x08, 0x02);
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
