/*
 * Builds a four-byte read request, sent without a CRC: the file type, a two-byte big-endian start
 * index and a fixed 0x01.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00AExCommand;

import java.util.ArrayList;
import java.util.List;

public class ReadAllFileCmd extends BaseA00AExCommand {

    private final int fileType;
    private final int startIndex;

    public ReadAllFileCmd(int fileType, int startIndex) {
        super(0x03, 0x01);
        this.fileType = fileType;
        this.startIndex = startIndex;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) fileType);

        // Only the low 16 bits of startIndex are sent, so 0x10005 goes out as 0x00, 0x05, the same
        // as 5.
        content.add((byte) ((startIndex >> 8) & 0xFF));
        content.add((byte) (startIndex & 0xFF));

        content.add((byte) 0x01);
        return content;
    }

    @Override
    public boolean hasCrc() {
        return false;
    }
}
