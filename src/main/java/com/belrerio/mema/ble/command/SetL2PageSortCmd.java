/*
 * Sends a page order for a mode: one mode byte, one count byte, then the page bytes exactly as
 * given.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetL2PageSortCmd extends BaseA001ExCommand {

    private final int mode;
    private final byte[] pageArr;

    public SetL2PageSortCmd(int mode, byte[] pageArr) {
        super((byte) 0x09, (byte) 0x14);
        this.pageArr = pageArr;
        this.mode = mode;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte)(mode & 0xFF));
        // With pageArr {3,1,2} and mode 0 the payload is 00 03 03 01 02. The count keeps only the
        // low 8 bits of the array length.
        content.add((byte)(pageArr.length & 0xFF));
        for (byte b : pageArr) {
            content.add(b);
        }
        return content;
    }
}
