/*
 * Builds a six-byte read request, sent without a CRC: the file type, a four-byte big-endian start
 * index and a fixed trailing 0xC8.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00AExCommand;

import java.util.ArrayList;
import java.util.List;

public class ReadAFlameCmd extends BaseA00AExCommand {

    private final int fileType;
    private final int startIndex;

    public ReadAFlameCmd(int fileType, int startIndex) {
        super(0x03, 0x03);
        this.fileType = fileType;
        this.startIndex = startIndex;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Only the low 8 bits of fileType are kept.
        content.add((byte) fileType);

        // Most significant byte comes first, so a startIndex of 300 (0x12C) becomes 0x00, 0x00,
        // 0x01, 0x2C.
        content.add((byte) ((startIndex >> 24) & 0xFF));
        content.add((byte) ((startIndex >> 16) & 0xFF));
        content.add((byte) ((startIndex >> 8) & 0xFF));
        content.add((byte) (startIndex & 0xFF));

        content.add((byte) 0xC8);

        return content;
    }

    @Override
    public boolean hasCrc() {
        return false;
    }
}
