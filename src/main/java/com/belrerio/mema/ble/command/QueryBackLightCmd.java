/*
 * Supplies no content bytes; the superclass values 0x08 and 0x0C alone distinguish this command
 * from the others.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QueryBackLightCmd extends BaseA001ExCommand {
    public QueryBackLightCmd() {
        super(0x08, 0x0C);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
