/*
 * Sends a single content byte of 0x00 under the superclass values 0x01 and 0x00, taking no
 * parameters from the caller.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.ArrayList;
import java.util.List;

public class QueryPwLockStateCmd extends BaseA007ExCommand {
    public QueryPwLockStateCmd() {
        super(0x01, 0x00);
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) 0x00);
        return content;
    }
}
