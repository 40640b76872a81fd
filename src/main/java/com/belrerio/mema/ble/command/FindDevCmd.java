/*
 * Builds the find-device command from cid 0x09 and sid 0x02, carrying no content and asking for a
 * CRC.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

/**
 * 查找设备（设备响铃），与 VoicePlayCmd 同属 cid 0x09
 */
public class FindDevCmd extends BaseA005ExCommand {

    public FindDevCmd() {
        super(0x09, 0x02);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
