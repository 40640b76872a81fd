/*
 * Builds the outgoing frame for commands sent on UUID 0xA001 that carry no sub-identifier. The
 * frame is the command id byte, a one-byte length, then the bytes from getContent, so content
 * [0x10, 0x20] gives [c_id, 0x02, 0x10, 0x20].
 */
package com.belrerio.mema.ble.base;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseA001Command extends BaseCommand {
    public BaseA001Command(int c_id) {
        super(c_id);
    }

    @Override
    public int bleUuid() {
        return 0xA001;
    }

    @Override
    public List<Byte> makePduBits() {
        List<Byte> temp = new ArrayList<>();

        List<Byte> values = getContent();
        //CMDID
        temp.add((byte) this.c_id);
        // With no content, only c_id and a length of 0 are sent.
        if (values == null) {
            byte l = 0x00;
            temp.add(l);
        } else {
            //Length
            byte l = (byte) values.size();
            temp.add(l);
            //content
            temp.addAll(values);
        }


        return temp;
    }

}
