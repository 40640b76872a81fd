/*
 * Builds the outgoing frame for UUID 0xA007 commands as command id, length and body. With no
 * content, the body is the sub-id alone, under a length of 1.
 */
package com.belrerio.mema.ble.base;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseA007ExCommand extends BaseCommand {
    public BaseA007ExCommand(int c_id, int s_id) {
        super(c_id, s_id);
    }

    @Override
    public int bleUuid() {
        return 0xA007;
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
            temp.add(l);
            //SID
            temp.add((byte) this.s_id);
        } else {
            //CMDID
            temp.add((byte) this.c_id);
            //Length
            byte l = (byte) (values.size());

            temp.add(l);

            //content
            temp.addAll(values);
        }

        return temp;
    }
}
