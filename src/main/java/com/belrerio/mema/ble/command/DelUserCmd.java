/*
 * Builds the delete-user command from cid 0x09 and sid 0x01, with null content and hasCrc
 * returning true.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

/**
 * 删除设备上的用户，与 VoicePlayCmd 同属 cid 0x09
 */
public class DelUserCmd extends BaseA005ExCommand {

    public DelUserCmd() {
        super(0x09, 0x01);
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
