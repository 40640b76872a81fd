/*
 * Builds a four-byte old-style PDU that queries a power meter's crank length for one sensor and
 * wraps it in a CommandEntity.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取功率计曲柄长度
 */
public class ReadPowerCrankLenCmd extends BaseOldCommand {
    private final int sensorId;

    public ReadPowerCrankLenCmd(int sensorId) {
        super(0x05);
        this.sensorId = sensorId;
    }

    @Override
    public CommandEntity makePduBits() {
        // The PDU is the fixed bytes 05 02, then the query event byte, then the sensor ID cast to
        // a byte. Only the ID's low 8 bits survive, so 258 is sent as 0x02.
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) 0x05);
        datas.add((byte) 0x02);
        //查询事件
        datas.add((byte) 0x07);
        //传感器ID
        datas.add((byte) sensorId);
        CommandEntity commandEntity=new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(datas));
        return commandEntity;
    }
}
