/*
 * Supplies no content bytes; the superclass values 0x08 and 0x13 alone distinguish this command
 * from the others.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QuerySafeLightCmd extends BaseA001ExCommand{
    public QuerySafeLightCmd() {
        super(0x08, 0x13);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
