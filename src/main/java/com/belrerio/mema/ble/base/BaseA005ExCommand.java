/*
 * Builds framed commands for UUID 0xA005. Each branch wraps a body in a leading 0x01 and a
 * trailing 0x04, with the body length as the second byte. The body is command id, sub-id and any
 * content. When the subclass's hasCrc returns true, it ends with a checksum from AppUtils.crc over
 * the bytes before it.
 */
package com.belrerio.mema.ble.base;

import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseA005ExCommand extends BaseCommand {
    public BaseA005ExCommand(int c_id, int s_id) {
        super(c_id, s_id);
    }

    public abstract boolean hasCrc();

    @Override
    public int bleUuid() {
        return 0xA005;
    }

    @Override
    public List<Byte> makePduBits() {
        List<Byte> temp = new ArrayList<>();

        List<Byte> values = getContent();

        if (values == null) {
            if (hasCrc()) {
                //CMDID
                temp.add((byte) this.c_id);
                //SID
                temp.add((byte) this.s_id);
                //CRC8
                temp.add((byte) AppUtils.crc(temp));

                // Both inserts go to index 0, so 0x01 ends up first and the frame is [0x01, 0x03,
                // c_id, s_id, crc, 0x04], where 0x03 counts the three body bytes.
                temp.add(0, (byte) 0x03);
                temp.add(0, (byte) 0x01);
                temp.add((byte) 0x04);
            } else {
                temp.add((byte) 0x01);

                temp.add((byte) 0x02);
                //CMDID
                temp.add((byte) this.c_id);
                //SID
                temp.add((byte) this.s_id);
                temp.add((byte) 0x04);
            }
        } else {
            if (hasCrc()) {
                // The ids are inserted into the list that getContent returned, so that list must
                // be modifiable. The checksum then covers the ids and the content.
                values.add(0, (byte) this.c_id);
                values.add(1, (byte) this.s_id);
                //CRC8
                byte l = (byte) AppUtils.crc(values);

                values.add(l);

                temp.addAll(values);

                // The length is read after the ids and checksum are added, so three content bytes
                // give 3 + 2 + 1 = 6.
                temp.add(0, (byte) values.size());
                temp.add(0, (byte) 0x01);
                temp.add((byte) 0x04);
            } else {
                values.add(0, (byte) this.c_id);
                values.add(1, (byte) this.s_id);

                temp.addAll(values);

                temp.add(0, (byte) values.size());
                temp.add(0, (byte) 0x01);
                temp.add((byte) 0x04);
            }
        }
        return temp;
    }

}
