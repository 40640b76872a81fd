/*
 * Builds the outgoing frame for UUID 0xA001 commands that also carry a sub-identifier: command id,
 * length, sub-id, then content. The length byte counts the sub-id as well as the content, so
 * content [0x05, 0x06] gives [c_id, 0x03, s_id, 0x05, 0x06].
 */
package com.belrerio.mema.ble.base;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseA001ExCommand extends BaseCommand {
    public BaseA001ExCommand(int c_id, int s_id) {
        super(c_id, s_id);
    }

    @Override
    public int bleUuid() {
        return 0xA001;
    }

    @Override
    public List<Byte> makePduBits() {
        List<Byte> temp = new ArrayList<>();

        List<Byte> values = getContent();

        if (values == null) {
            //CMDID
            temp.add((byte) this.c_id);
            //Length
            byte l = 1;
            // With no content, the length of 1 covers just the sub-id byte.
            temp.add(l);
            //SID
            temp.add((byte) this.s_id);
        } else {
            //CMDID
            temp.add((byte) this.c_id);
            //Length
            byte l = (byte) (values.size() + 1);

            temp.add(l);
            //SID
            temp.add((byte) this.s_id);
            //content
            temp.addAll(values);
        }

        return temp;
    }
}
