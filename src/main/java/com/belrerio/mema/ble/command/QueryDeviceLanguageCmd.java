/*
 * Supplies no content bytes; the superclass values 0x08 and 0x07 alone distinguish this command
 * from the others.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QueryDeviceLanguageCmd extends BaseA001ExCommand {
    public QueryDeviceLanguageCmd() {
        super(0x08, 0x07);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
