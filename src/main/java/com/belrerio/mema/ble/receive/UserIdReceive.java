/*
 * Decodes a length-prefixed UTF-8 user ID: byte 4 gives the length, and the text starts at byte 5.
 * The result is only logged.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.UserIdSetting;

import java.nio.charset.StandardCharsets;

public class UserIdReceive extends BaseA006ExReceive {

    public UserIdReceive() {
        super(0x08, 0x05);
    }

    @Override
    public void parsePacket(byte[] value) {

        int size = value[4] & 0xff;
        // If the stated size runs past the end of the packet, the String constructor throws
        // IndexOutOfBoundsException. NUL padding is removed before trimming.
        String content = new String(value, 5, size, StandardCharsets.UTF_8).replace("\0", "").trim();
        UserIdSetting exObj = new UserIdSetting();
        exObj.setContent(content);

        logMsg(exObj.toString());
    }
}
