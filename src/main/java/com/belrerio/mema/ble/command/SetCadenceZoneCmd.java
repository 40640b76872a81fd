/*
 * Builds a five-byte cadence zone payload under codes 0x09/0x18: a zero byte for the first
 * threshold, then thresholds two to five, each reduced by one.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.CadenceZoneSetting;

import java.util.ArrayList;
import java.util.List;

public class SetCadenceZoneCmd extends BaseA001ExCommand {

    private CadenceZoneSetting cadenceZoneSetting;

    public SetCadenceZoneCmd(CadenceZoneSetting cadenceZoneSetting) {
        super(0x09, 0x18);
        this.cadenceZoneSetting=cadenceZoneSetting;
    }

    @Override
    protected List<Byte> getContent() {
        // Each value is sent minus one and masked to 8 bits, so a value2 of 60 goes out as 59
        // (0x3B) and a value of 0 goes out as 0xFF.
        List<Byte> datas=new ArrayList<>();
        datas.add((byte) (0));
        //踏频阀值1固定为0
        datas.add((byte) ((cadenceZoneSetting.getValue2()-1)&0xff));
        datas.add((byte) ((cadenceZoneSetting.getValue3()-1)&0xff));
        datas.add((byte) ((cadenceZoneSetting.getValue4()-1)&0xff));
        datas.add((byte) ((cadenceZoneSetting.getValue5()-1)&0xff));
        return datas;
    }


}
