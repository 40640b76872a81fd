/*
 * Builds one data frame of an outgoing file transfer under codes 0x05/0x01, with CRC. It holds a
 * four-byte big-endian start index, a one-byte frame length, then the frame bytes.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SendAFlamCmd extends BaseA005ExCommand {
    private final int startIndex;
    private final byte[] flame;

    public SendAFlamCmd(int startIndex, byte[] flame) {
        super(0x05, 0x01);
        this.startIndex = startIndex;
        this.flame = flame;

    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        //起始路标
        datas.add((byte) ((startIndex >> 24) & 0xff));
        datas.add((byte) ((startIndex >> 16) & 0xff));
        datas.add((byte) ((startIndex >> 8) & 0xff));
        datas.add((byte) (startIndex & 0xff));

        // The length is kept to 8 bits, so a frame must stay within 255 bytes; a 300-byte frame
        // would be announced as 44.
        datas.add((byte) (flame.length&0xff));

        for (byte b : flame) {
            datas.add(b);
        }
        return datas;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
