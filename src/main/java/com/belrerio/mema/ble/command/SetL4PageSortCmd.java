/*
 * Sends a page order: a mode byte, then a length byte, then each page byte unchanged and in the
 * given order.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetL4PageSortCmd extends BaseA001ExCommand {
    private final int mode;
    private final byte[] pageArr;

    public SetL4PageSortCmd(int mode, byte[] pageArr) {
        super((byte) 0x09, (byte) 0x25);
        this.pageArr = pageArr;
        this.mode = mode;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte)(mode & 0xFF));
        // A three-entry pageArr produces the length byte 03. Lengths above 255 keep only their low
        // 8 bits.
        content.add((byte)(pageArr.length & 0xFF));
        for (byte b : pageArr) {
            content.add(b);
        }
        return content;
    }
}
