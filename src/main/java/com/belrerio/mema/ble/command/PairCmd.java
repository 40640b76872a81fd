/*
 * A command with no content, set apart only by the superclass values 0x01 and 0x07.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.List;

public class PairCmd extends BaseA007ExCommand {
    public PairCmd() {
        super(0x01, 0x07);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
