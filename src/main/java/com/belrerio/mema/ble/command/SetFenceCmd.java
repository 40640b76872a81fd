/*
 * Encodes the electronic fence as an 11-byte CRC-protected payload. It holds one enable byte, a
 * two-byte radius, then longitude and latitude as four-byte big-endian integers, in that order.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.FenceSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏
 */
public class SetFenceCmd extends BaseA005ExCommand {

    private final FenceSetting fenceSetting;

    public SetFenceCmd(FenceSetting fenceSetting) {
        super((byte) 0x07, (byte) 0x00);
        this.fenceSetting = fenceSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) (fenceSetting.getEnable() & 0xFF));
        // Only the low 16 bits of the radius are sent, high byte first. A radius of 500 becomes 01
        // F4.
        content.add((byte) (fenceSetting.getRadius() >> 8 & 0xFF));
        content.add((byte) (fenceSetting.getRadius() & 0xFF));
        // Longitude precedes latitude, and each is sent as its full 32-bit int, most significant
        // byte first.
        content.add((byte) (fenceSetting.getLng() >> 24 & 0xFF));
        content.add((byte) (fenceSetting.getLng() >> 16 & 0xFF));
        content.add((byte) (fenceSetting.getLng() >> 8 & 0xFF));
        content.add((byte) (fenceSetting.getLng() & 0xFF));
        content.add((byte) (fenceSetting.getLat() >> 24 & 0xFF));
        content.add((byte) (fenceSetting.getLat() >> 16 & 0xFF));
        content.add((byte) (fenceSetting.getLat() >> 8 & 0xFF));
        content.add((byte) (fenceSetting.getLat() & 0xFF));
        return content;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
