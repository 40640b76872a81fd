/*
 * Sends one UTF-8 text setting as a length-prefixed payload, and returns true from hasCrc for the
 * base class framing.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.PhonePairSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 配对手机设置 0x05 0x03
 */
public class SetPhonePairCmd extends BaseA005ExCommand {
    private final PhonePairSetting phonePairSetting;

    public SetPhonePairCmd( PhonePairSetting phonePairSetting ) {
        super( 0x07, 0x03 );
        this.phonePairSetting = phonePairSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        byte[] contentBytes = phonePairSetting.getContent().getBytes( StandardCharsets.UTF_8 );

        // The prefix is the UTF-8 byte count, not the character count; e.g. a four-letter ASCII
        // string gives 4, while each CJK character adds 3. Above 255 bytes the prefix wraps.
        data.add( ( byte ) contentBytes.length );

        for (byte b : contentBytes) {
            data.add( b );
        }
        return data;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
