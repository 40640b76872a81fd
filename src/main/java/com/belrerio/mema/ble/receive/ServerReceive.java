/*
 * Parses a server setting: a dotted IPv4 string from bytes 4 to 7, a big-endian port from bytes 8
 * and 9, then a username and a password. Their lengths sit in bytes 10 and 11, and their UTF-8
 * text follows from byte 12, username first. The assembled setting is logged.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.ServerSetting;

import java.nio.charset.StandardCharsets;

public class ServerReceive extends BaseA006ExReceive {

    public ServerReceive() {
        super(0x08, 7);
    }

    @Override
    public void parsePacket(byte[] value) {
        // Each byte is masked before concatenation, so 0xFF prints as 255 rather than -1.
        String ip = (value[4] & 0xFF) + "." + (value[5] & 0xFF) + "." + (value[6] & 0xFF) + "." + (value[7] & 0xFF);
        int port = ((value[8] & 0xFF) << 8) | (value[9] & 0xFF);
        int userNameLen = Math.min(value[10] & 0xFF, Math.max(0, value.length - 12));
        // Both lengths are capped by the bytes left, password after username, so declared lengths
        // 5 and 10 in a 20-byte packet become 5 and 3.
        int passwordLen = Math.min(value[11] & 0xFF, Math.max(0, value.length - 12 - userNameLen));
        String username = new String(value, 12, userNameLen, StandardCharsets.UTF_8).replace("\0", "").trim();
        // NUL padding and surrounding whitespace are removed from both strings after decoding.
        String password = new String(value, 12 + userNameLen, passwordLen, StandardCharsets.UTF_8).replace("\0", "").trim();
        ServerSetting serverSetting = new ServerSetting();
        serverSetting.setIp(ip);
        serverSetting.setPort(port);
        serverSetting.setName(username);
        serverSetting.setPassword(password);
        logMsg(serverSetting.toString());

    }

}
