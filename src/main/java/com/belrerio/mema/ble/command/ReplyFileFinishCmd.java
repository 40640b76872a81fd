/*
 * Builds the reply that closes a file transfer: a single zero payload byte under codes 0x05/0x02,
 * sent without CRC.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.ArrayList;
import java.util.List;

public class ReplyFileFinishCmd extends BaseA005ExCommand {

    public ReplyFileFinishCmd() {
        super(0x05,0x02);
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) 0);
        return datas;
    }

    @Override
    public boolean hasCrc() {
        return false;
    }
}
