/*
 * Builds a fixed eight-byte warning-reminder packet directly in makePduBits: two header bytes, a
 * count byte, a flag byte that merges the switch with the type, then a 32-bit value.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SetWarningReminderCmd extends BaseOldCommand {
    private final int isOpen;
    private final int type;
    private final int value;

    public SetWarningReminderCmd( int isOpen, int type, int value) {
        super( 4);
        this.isOpen = isOpen;
        this.type = type;
        this.value = value;
    }

    @Override
    public CommandEntity makePduBits() {
        List<Byte> list = new ArrayList<>();
        list.add((byte) 0x04);
        list.add((byte) 0x06);
        // isOpen is added at weight 128 so it lands in bit 7; isOpen 1 with type 2 gives 130 =
        // 0x82. isOpen values other than 0 or 1, or a type above 127, spill into other bits when
        // cast to a byte.
        byte type_b = (byte) ((type & 0xff) + (isOpen * 128));
        int value =this.value;

        // The leading 6 equals the number of entries in this array. The value follows as four
        // bytes, high byte first, so 300 becomes 00 00 01 2C.
        byte[] bytes = {
                (byte) 6,
                type_b,(byte) ((value >> 24) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) (value & 0xff),
        };
        for (byte b : bytes) {
            list.add(b);
        }
        CommandEntity cmd = new CommandEntity();
        byte[] b = AppUtils.listTobyteArr(list);
        cmd.setData(b);
        return cmd;
    }
}
