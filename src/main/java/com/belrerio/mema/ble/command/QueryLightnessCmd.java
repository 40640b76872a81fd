/*
 * Supplies no content bytes; the superclass values 0x08 and 0x15 alone distinguish this command
 * from the others.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QueryLightnessCmd extends BaseA001ExCommand{
    public QueryLightnessCmd() {
        super(0x08, 0x15);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
