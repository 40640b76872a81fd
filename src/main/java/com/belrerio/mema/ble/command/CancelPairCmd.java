/*
 * Builds a cancel-pair command from cid 0x01 and sid 0x08 alone; getContent returns null rather
 * than an empty list.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.List;

/**
 * 取消配对，设备在 A008 以 cid 0x01 / sid 0x08 应答
 */
public class CancelPairCmd extends BaseA007ExCommand {
    public CancelPairCmd() {
        super(0x01, 0x08);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
