/*
 * Packs a timestamp and two coordinates into a 14-byte payload: s_id, a zero byte, then timestamp,
 * longitude and latitude, each as four big-endian bytes.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.ArrayList;
import java.util.List;

public class NotifyGnssCmd extends BaseA007ExCommand {

    private int timeStamp;
    private int lat, lng;

    public NotifyGnssCmd(int timeStamp, int lat, int lng) {
        super(0x05, 0x00);
        this.timeStamp = timeStamp;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) s_id);
        content.add((byte) 0x00);
        // Most significant byte comes first, so a timeStamp of 0x12345678 yields 0x12, 0x34, 0x56,
        // 0x78.
        content.add((byte) (((timeStamp & 0xFF000000) >> 24) & 0xFF));
        content.add((byte) (((timeStamp & 0x00FF0000) >> 16) & 0xFF));
        content.add((byte) (((timeStamp & 0x0000FF00) >> 8) & 0xFF));
        content.add((byte) (timeStamp & 0xFF));

        // Longitude is written before latitude, the reverse of the constructor's argument order; a
        // negative value such as -1 yields four 0xFF bytes.
        content.add((byte) ((lng >> 24) & 0xFF));
        content.add((byte) ((lng >> 16) & 0xFF));
        content.add((byte) ((lng >> 8) & 0xFF));
        content.add((byte) (lng & 0xFF));

        content.add((byte) ((lat >> 24) & 0xFF));
        content.add((byte) ((lat >> 16) & 0xFF));
        content.add((byte) ((lat >> 8) & 0xFF));
        content.add((byte) (lat & 0xFF));

        return content;
    }

}
