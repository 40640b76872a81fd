/*
 * Packs the fault-report switch and a time value into a two-byte payload.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障上报
 */
public class SetFaultReportCmd extends BaseA007ExCommand {

    private final int enable;
    private final int time;

    public SetFaultReportCmd(int enable, int time) {
        super((byte) 0x02, (byte) 0x00);
        this.enable = enable;
        this.time = time;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // The enable value is shifted into bit 7 and OR-ed with the inherited s_id. Enable 1
        // yields 0x80 | s_id, and enable 0 leaves just s_id.
        content.add((byte) ((enable << 7) | s_id));
        content.add((byte)(time & 0xFF));
        return content;
    }
}
