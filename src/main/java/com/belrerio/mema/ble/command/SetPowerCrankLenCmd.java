/*
 * Builds a legacy frame from a fixed three-byte header, a sensor id byte and a 16-bit crank
 * length. It returns the raw bytes with no length or checksum byte.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *设置使用的曲柄长度0x08
 *
 */

public class SetPowerCrankLenCmd extends BaseOldCommand {
    private final int sensorId;
    private final int len;

    public SetPowerCrankLenCmd( int sensorId, int len) {
        super(0x08);
        this.sensorId=sensorId;
        this.len=len;
    }

    @Override
    public CommandEntity makePduBits() {
        List<Byte> bList = new ArrayList<Byte>();
        byte scopeId=0x05;
        byte commandType = 4;
        byte commandId=8;
        bList.add(scopeId);
        bList.add(commandType);
        bList.add(commandId);
        bList.add((byte) sensorId);
        // The length is written high byte first, and only its low 16 bits survive; e.g. 1725
        // (0x06BD) gives 06 BD.
        bList.add((byte) ((len>>8)&0xff));
        bList.add((byte) (len&0xff));


        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(bList));
        return commandEntity;
    }
}
