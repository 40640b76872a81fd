/*
 * Sends a single content byte naming the file type whose transfer is to be stopped.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class StopFileSendCmd extends BaseA001ExCommand {
    private final int fileType;
    public StopFileSendCmd(int fileType) {
        super(0x09, 0x0b);
        this.fileType =fileType;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> list = new ArrayList<>();
        // Only the low 8 bits of fileType are kept, so 0x105 is sent as 0x05.
        list.add((byte) (fileType & 0xff));
        return list;
    }
}
