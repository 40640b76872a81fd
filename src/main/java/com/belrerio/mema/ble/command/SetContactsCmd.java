/*
 * Serialises one contact into a CRC-protected payload: a one-byte contact number, a one-byte
 * length, then the name's UTF-8 bytes.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.ContactSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SetContactsCmd extends BaseA005ExCommand {

    private final ContactSetting contactSetting;

    public SetContactsCmd(ContactSetting contactSetting) {
        super((byte) 0x07, (byte) 0x01);
        this.contactSetting = contactSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) (contactSetting.getNo() & 0xFF));
        // The length is the UTF-8 byte count, not the character count, so two three-byte
        // characters give 6. Only its low 8 bits are sent.
        byte[] bytes = contactSetting.getName().getBytes(StandardCharsets.UTF_8);
        content.add((byte) (bytes.length & 0xFF));
        for (byte aByte : bytes) {
            content.add(aByte);
        }
        return content;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
