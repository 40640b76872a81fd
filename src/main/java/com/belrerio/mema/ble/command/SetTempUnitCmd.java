/*
 * Builds a legacy frame of a type byte, a length byte of 2 and a flag byte, then one value byte
 * that repeats the unit across seven bits and holds the temperature unit type in bit 2.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度单位设置
 * bit 2 为温度单位, 其余位均为 unit
 */

public class SetTempUnitCmd extends BaseOldCommand {
    private final int unit;
    private final int unitTemperatureType;
    public SetTempUnitCmd( int unit,int unitTemperatureType) {
        super(04);
        this.unit = unit;
        this.unitTemperatureType = unitTemperatureType;
    }

    @Override
    public CommandEntity makePduBits() {
        List<Byte> bList = new ArrayList<Byte>();
        byte commandType = 4;
        byte dataLen = 2;
        byte flag = 3;
        bList.add(commandType);
        bList.add(dataLen);
        bList.add(flag);
        int valuesInt = 0x0;
        // The unit is ORed into every bit except bit 2, so it and the type should be 0 or 1; e.g.
        // unit 1 with type 0 gives 0xFB, and unit 0 with type 1 gives 0x04.
        valuesInt |= (unit << 7);
        valuesInt |= (unit << 6);
        valuesInt |= (unit << 5);
        valuesInt |= (unit << 4);
        valuesInt |= (unit << 3);
        valuesInt |= (unitTemperatureType << 2);
        valuesInt |= (unit << 1);
        valuesInt |= (unit);
        bList.add((byte) (valuesInt & 0xff));

        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(bList));
        return commandEntity;
    }
}
