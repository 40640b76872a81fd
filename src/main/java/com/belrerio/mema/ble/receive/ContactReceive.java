package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.ContactSetting;

import java.nio.charset.StandardCharsets;

public class ContactReceive extends BaseA006ExReceive {
    public ContactReceive() {
        super(0x08, 0x01);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int no = bytes[4] & 0xff;
        int count =  bytes[5] & 0xff;
        String name = new String(bytes, 6,  count, StandardCharsets.UTF_8).replace("\u0000", "").trim();
        ContactSetting cmd = new ContactSetting();
        cmd.setNo(no);
        cmd.setName(name);
        logMsg(cmd.toString());
    }
}
