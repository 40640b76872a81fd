/*
 * Builds the fixed seven-byte request, under codes 0x03/0x06 and without CRC, for reading a run of
 * frames of one file type from a starting index: the type, a four-byte index, then two constant
 * bytes.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00AExCommand;

import java.util.ArrayList;
import java.util.List;

public class ReadMulFlameCmd extends BaseA00AExCommand {
    private final int fileType;
    private final int startIndex;

    public ReadMulFlameCmd(int fileType, int startIndex) {
        super(0x03, 0x06);
        this.fileType = fileType;
        this.startIndex=startIndex;
    }

    @Override
    protected List<Byte> getContent() {
        // The start index is written most significant byte first, so 258 goes out as 00 00 01 02,
        // and fileType keeps only its low 8 bits.
        List<Byte> datas = new ArrayList<>();
        //文件类型
        datas.add((byte) (fileType&0xff));
        //起始路标
        datas.add((byte) ((startIndex >> 24) & 0xff));
        datas.add((byte) ((startIndex >> 16) & 0xff));
        datas.add((byte) ((startIndex >> 8) & 0xff));
        datas.add((byte) (startIndex & 0xff));
        //接收方为app端
        datas.add((byte) (3&0xff));
        //一次性接收的包数
        datas.add((byte) (32&0xff));
        return datas;
    }

    @Override
    public boolean hasCrc() {
        return false;
    }
}
