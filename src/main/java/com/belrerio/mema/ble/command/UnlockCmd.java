/*
 * Builds a five-byte unlock payload: the inherited s_id byte followed by the numeric password as a
 * 32-bit big-endian integer.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.ArrayList;
import java.util.List;

public class UnlockCmd extends BaseA007ExCommand {
    private final String pw;

    public UnlockCmd(String pw) {
        super(0x01, 0x01);
        this.pw = pw;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> list = new ArrayList<>();
        list.add((byte) s_id);
        // The password string must parse as a decimal int, otherwise parseInt throws
        // NumberFormatException; "123456" becomes 0x0001E240, which is sent as 00 01 E2 40.
        int pwStr = Integer.parseInt(pw);
        list.add((byte) ((pwStr >> 24) & 0xff));
        list.add((byte) ((pwStr >> 16) & 0xff));
        list.add((byte) ((pwStr >> 8) & 0xff));
        list.add((byte) (pwStr & 0xff));
        return list;
    }

}
