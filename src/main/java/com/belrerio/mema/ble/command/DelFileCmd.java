/*
 * Asks the device to delete one FIT file, named by type and UTF-8 file name, with cid 0x03, sid
 * 0x04 and a CRC. getContent always yields 67 bytes, because the name field is fixed at 64 bytes
 * whatever the name's length.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00AExCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除设备上的FIT文件，A00B 以 cid 0x03 / sid 0x04 应答
 */
public class DelFileCmd extends BaseA00AExCommand {
    private final int fileType;
    private final String fileName;

    public DelFileCmd(int fileType, String fileName) {
        super(0x03, 0x04);
        this.fileType = fileType;
        this.fileName = fileName;
    }

    @Override
    protected List<Byte> getContent() {
        // Same name field as ReadFileSummaryCmd: type, real length, 64 zero-padded bytes, 64.
        List<Byte> datas = new ArrayList<>();
        byte[] nameArr = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] realNameArr = new byte[64];
        // The new array's zeros pad any name shorter than 64 UTF-8 bytes; a name longer than 64
        // makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(nameArr, 0, realNameArr, 0, nameArr.length);
        datas.add((byte) (fileType & 0xff));
        datas.add((byte) (nameArr.length & 0xff));
        for (byte b : realNameArr) {
            datas.add(b);
        }
        datas.add((byte) 64);
        return datas;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
