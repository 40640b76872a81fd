/*
 * Sends two bytes: s_id with the enable flag placed in bit 7, then a constant 0x80.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;
import com.belrerio.mema.ble.bean.OpenShareSetting;

import java.util.ArrayList;
import java.util.List;

public class OpenShareCmd extends BaseA007ExCommand {

    private final OpenShareSetting openShareSetting;

    public OpenShareCmd(OpenShareSetting openShareSetting) {
        super(0xAA, 0x00);
        this.openShareSetting = openShareSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // With enable 1 this is s_id | 0x80; any higher enable bits shift past bit 7 and are
        // dropped by the byte cast.
        content.add((byte) (s_id | openShareSetting.getEnable() << 7));
        content.add((byte) (0x00 | 0x80));

        return content;
    }
}
