/*
 * Sends a single byte selecting the voice clip number, and declares through hasCrc that this
 * command carries a CRC.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayCmd extends BaseA005ExCommand {
    private final int no;
    public VoicePlayCmd(int no) {
        super(0x09, 0);
        this.no = no;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> list = new ArrayList<>();
        // The cast keeps only the low 8 bits, so clip numbers from 128 to 255 are sent as the same
        // byte pattern.
        list.add((byte) no);
        return list;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
