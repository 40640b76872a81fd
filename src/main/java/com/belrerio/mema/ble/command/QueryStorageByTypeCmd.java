/*
 * Sends the given type as its only content byte.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class QueryStorageByTypeCmd extends BaseA001ExCommand {

    private final int type;
    public QueryStorageByTypeCmd(int type) {
        super(0x08, 0x08);
        this.type = type;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // The type is truncated to its low 8 bits, so a type of 258 is sent as 0x02.
        content.add((byte) type);
        return content;
    }

}
