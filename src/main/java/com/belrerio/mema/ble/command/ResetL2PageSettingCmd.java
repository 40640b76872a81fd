/*
 * Builds a one-byte payload under codes 0x09/0x16 that carries a page-setting reset mode.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class ResetL2PageSettingCmd extends BaseA001ExCommand {

    private final int mode;

    public ResetL2PageSettingCmd(int mode) {
        super(0x09, 0x16);
        this.mode=mode;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        // The cast keeps only the low 8 bits of mode, so 256 is sent as 0.
        datas.add((byte) mode);
        return datas;
    }


}
