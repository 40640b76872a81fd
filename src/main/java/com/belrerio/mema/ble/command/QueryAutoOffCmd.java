/*
 * Supplies no content bytes; the superclass values 0x08 and 0x0D alone distinguish this command
 * from the others.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QueryAutoOffCmd extends BaseA001ExCommand{
    public QueryAutoOffCmd() {
        super(0x08, 0x0D);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
