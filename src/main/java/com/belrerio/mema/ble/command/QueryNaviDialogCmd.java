/*
 * Supplies no content bytes; the superclass values 0x08 and 0x16 alone distinguish this command
 * from the others.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QueryNaviDialogCmd extends BaseA001ExCommand{


    public QueryNaviDialogCmd() {
        super(0x08, 0x16);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
