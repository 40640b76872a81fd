/*
 * Builds a six-byte read request, sent without a CRC: the file type, a four-byte big-endian start
 * index and a fixed 0xC8. The layout matches ReadAFlameCmd, but this class uses a different base
 * class and different superclass values.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00CExCommand;

import java.util.ArrayList;
import java.util.List;

public class ReadCommFilCmd extends BaseA00CExCommand {

    private final int fileType;
    private final int startIndex;

    public ReadCommFilCmd(int fileType, int startIndex) {
        super(0x05, 0x01);
        this.fileType = fileType;
        this.startIndex = startIndex;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();

        content.add((byte) fileType);
        // Highest byte comes first, so a startIndex of 1 yields 0x00, 0x00, 0x00, 0x01.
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
