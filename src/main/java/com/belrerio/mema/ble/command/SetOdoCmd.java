/*
 * Builds a legacy frame carrying an odometer value: a type byte, a length byte of 5, then a
 * five-byte payload of a fixed leading byte and the value in big-endian order. The bytes go into a
 * CommandEntity with no checksum added here.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Odometer setting
 */

public class SetOdoCmd extends BaseOldCommand {
    private final int odo;

    public SetOdoCmd(int odo) {
        super(4);
        this.odo = odo;
    }

    @Override
    public CommandEntity makePduBits() {

        List<Byte> bList = new ArrayList<>();
        byte commandType = 4;
        byte dataLen = 5;
        byte[] dataArr;
        dataArr = new byte[5];
        dataArr[0] = 7;
        // The shifts take the int apart from the most significant byte down; e.g. odo 70000
        // (0x00011170) gives 00 01 11 70.
        dataArr[1] = (byte) ((odo >> 24) & 0xff);
        dataArr[2] = (byte) ((odo >> 16) & 0xff);
        dataArr[3] = (byte) ((odo >> 8) & 0xff);
        dataArr[4] = (byte) ((odo) & 0xff);
        bList.add(commandType);
        bList.add(dataLen);
        for (int i = 0; i < dataArr.length; i++) {
            bList.add(dataArr[i]);
        }
        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(bList));
        return commandEntity;
    }
}
