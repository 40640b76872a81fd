/*
 * Builds a 71-byte request that reports a CRC: the file type, the name's UTF-8 byte length, the
 * name zero-padded to 64 bytes, a fixed 0x40 and a four-byte big-endian start index.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00CExCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReadCommonSummaryCmd extends BaseA00CExCommand {

    private final int fileType;
    private final int startIndex;
    private final String fileName;

    public ReadCommonSummaryCmd(int fileType, String fileName, int startIndex) {
        super(0x05, 0x00);
        this.fileType = fileType;
        this.fileName = fileName;
        this.startIndex = startIndex;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        byte[] data = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[64];
        // A name longer than 64 UTF-8 bytes makes arraycopy throw IndexOutOfBoundsException; a
        // name of "abc" fills three bytes and leaves 61 zeros.
        System.arraycopy(data, 0, bytes, 0, data.length);

        content.add((byte) fileType);
        // This counts encoded bytes, not characters, so a two-byte character adds 2.
        content.add((byte) (data.length));
        for (byte b : bytes) {
            content.add(b);
        }
        content.add((byte) 0x40);

        content.add((byte) ((startIndex >> 24) & 0xFF));
        content.add((byte) ((startIndex >> 16) & 0xFF));
        content.add((byte) ((startIndex >> 8) & 0xFF));
        content.add((byte) (startIndex & 0xFF));

        return content;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
