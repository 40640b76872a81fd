/*
 * Sends a fixed one-byte content of 0x01 under the superclass values 0x03 and 0x01; the caller
 * supplies nothing.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.ArrayList;
import java.util.List;

public class QuerySerialNumCmd extends BaseA007ExCommand {
    public QuerySerialNumCmd() {
        super(0x03, 0x01);
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) 0x01);
        return content;
    }
}
