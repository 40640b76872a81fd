/*
 * Builds a speed-zone payload: two zero bytes, then the thresholds from values 1, 3, 4 and 5 in
 * that order. Each is multiplied by 100 and written as a 16-bit big-endian value.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.SpeedZoneSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 速度区间设置 0x09 0x17
 */
public class SetSpeedZoneCmd extends BaseA001ExCommand {
    private final SpeedZoneSetting speedZoneSetting;

    public SetSpeedZoneCmd( SpeedZoneSetting speedZoneSetting ) {
        super( 0x09, 0x17 );
        this.speedZoneSetting = speedZoneSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) 0 );
        data.add( ( byte ) 0 );

        // Scaling by 100 turns a zone of 25 into 2500 (0x09C4), sent as 09 C4; values above 655
        // pass 16 bits, and only the low 16 bits are kept.
        data.add( ( byte ) ( speedZoneSetting.getValue1() * 100 >> 8 & 0xff ) );
        data.add( ( byte ) ( speedZoneSetting.getValue1() * 100 & 0xff ) );

        data.add( ( byte ) ( speedZoneSetting.getValue3() * 100 >> 8 & 0xff ) );
        data.add( ( byte ) ( speedZoneSetting.getValue3() * 100 & 0xff ) );

        data.add( ( byte ) ( speedZoneSetting.getValue4() * 100 >> 8 & 0xff ) );
        data.add( ( byte ) ( speedZoneSetting.getValue4() * 100 & 0xff ) );

        data.add( ( byte ) ( speedZoneSetting.getValue5() * 100 >> 8 & 0xff ) );
        data.add( ( byte ) ( speedZoneSetting.getValue5() * 100 & 0xff ) );

        return data;
    }

}
