/*
 * Builds the enter-update-mode command from cid 0x05 and sid 0x04 with null content. Unlike the
 * delete-user and find-device commands, hasCrc returns false.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;

import java.util.List;

/**
 * 进入升级模式，设备在 A006 以 cid 0x05 / sid 0x04（升级码消息通知）应答
 */
public class EnterUpdateModeCmd extends BaseA005ExCommand {

    public EnterUpdateModeCmd() {
        super(0x05, 0x04);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }

    @Override
    public boolean hasCrc() {
        return false;
    }
}
