/*
 * Builds a four-byte legacy frame of scope, type and length bytes followed by one unit byte, whose
 * encoding depends on unitType.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 主界面速度单位设置
 * 0  km
 * 1  mils
 *
 */

public class SetUnitCmd extends BaseOldCommand {
    private final int unit;
    private final int unitType;
    public SetUnitCmd( int unit,int unitType) {
        super(04);
        this.unit = unit;
        this.unitType = unitType;
    }

    @Override
    public CommandEntity makePduBits() {
        byte scopeId = 4;
        byte commandType = 2;
        byte dataLen = 3;
        CommandEntity commandEntity = new CommandEntity();
        byte[] data = new byte[4];
        data[0] = scopeId;
        data[1] = commandType;
        data[2] = dataLen;
        // With unitType 0 the raw low byte of unit is sent; otherwise unit 1 gives 0x1F and unit 0
        // gives 0x00.
        if(unitType==0){
           data[3] = (byte)( unit&0xff);
        }else{
            // unit 写入低 5 位
            data[3] = (byte) ((unit*16) + (unit*8) + (unit*4) + (unit*2) + (unit));
        }
        commandEntity.setData(data);
        return commandEntity;
    }
}
