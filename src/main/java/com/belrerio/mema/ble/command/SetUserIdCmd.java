/*
 * Sends a user ID string as a one-byte UTF-8 length followed by its bytes, and returns true from
 * hasCrc for the base class framing.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.UserIdSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户ID设置 0x07 0x05
 */
public class SetUserIdCmd extends BaseA005ExCommand {
    private final UserIdSetting userIdSetting;

    public SetUserIdCmd( UserIdSetting userIdSetting ) {
        super( 0x07, 0x05 );
        this.userIdSetting = userIdSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        byte[] contentBytes = userIdSetting.getContent().getBytes( StandardCharsets.UTF_8 );

        // The prefix counts UTF-8 bytes; e.g. "ab12" gives 4, and an empty string sends just a
        // zero byte. Strings over 255 bytes wrap the prefix.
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
