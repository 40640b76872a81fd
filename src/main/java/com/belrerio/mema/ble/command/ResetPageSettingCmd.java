/*
 * Defines the page-setting reset command under codes 0x09/0x06, whose getContent returns null
 * instead of a byte list.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class ResetPageSettingCmd extends BaseA001ExCommand {

    public ResetPageSettingCmd() {
        super(0x09, 0x06);
    }

    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
