/*
 * Builds framed commands for UUID 0xA00C in the layout [0x01, length, c_id, s_id, content...,
 * crc?, 0x04]. The checksum is appended only when hasCrc returns true, and it is computed by
 * AppUtils.crc over the ids and the content.
 */
package com.belrerio.mema.ble.base;

import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseA00CExCommand extends BaseCommand {
    public BaseA00CExCommand(int c_id, int s_id) {
        super(c_id, s_id);
    }

    @Override
    public int bleUuid() {
        return 0xA00C;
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

                // The 0x03 goes in first and the 0x01 is then put in front of it, so 0x01 leads
                // and the length of three bytes follows it.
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
                // The ids are added directly into the content list, so getContent must return a
                // list that can be modified.
                values.add(0, (byte) this.c_id);
                values.add(1, (byte) this.s_id);

                //CRC8
                byte l = (byte) AppUtils.crc(values);

                values.add(l);

                temp.addAll(values);

                // The length is taken after the ids and the checksum join the content, so four
                // content bytes with a checksum give 4 + 2 + 1 = 7. The byte cast keeps only the
                // low eight bits.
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

    public abstract boolean hasCrc();
}
