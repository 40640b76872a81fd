/*
 * Builds a clear-storage command with cid 0x09 and sid 0x08. Its content is one byte holding
 * fileType's low 8 bits, so 0x105 sends 05.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 清空设备某类文件存储，sid 与存储查询（0x08 / 0x08）相同
 */
public class ClearFileCmd extends BaseA001ExCommand {
    private final int fileType;

    public ClearFileCmd(int fileType) {
        super(0x09, 0x08);
        this.fileType = fileType;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> list = new ArrayList<>();
        list.add((byte) (fileType & 0xff));
        return list;
    }
}
