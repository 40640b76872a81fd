/*
 * Builds a thirteen-byte virtual-rival payload: the distance as a four-byte big-endian int, one
 * type byte, then speed and time in the same four-byte form. It also posts the info to the device
 * view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.VirtualRivalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟对手 0x09 0x0C
 */
public class SetVirtualRivalCmd extends BaseA001ExCommand {
    private final VirtualRivalInfo virtualRivalInfo;

    public SetVirtualRivalCmd( VirtualRivalInfo virtualRivalInfo ) {
        super( 0x09, 0x0C );
        this.virtualRivalInfo = virtualRivalInfo;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        // A distance of 100000 (0x000186A0) is sent as 00 01 86 A0.
        data.add( ( byte ) ( virtualRivalInfo.getDistance() >> 24 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getDistance() >> 16 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getDistance() >> 8 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getDistance() & 0xff ) );

        // Only the low 8 bits of the type are kept.
        data.add( ( byte ) virtualRivalInfo.getType() );

        data.add( ( byte ) ( virtualRivalInfo.getSpeed() >> 24 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getSpeed() >> 16 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getSpeed() >> 8 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getSpeed() & 0xff ) );

        data.add( ( byte ) ( virtualRivalInfo.getTime() >> 24 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getTime() >> 16 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getTime() >> 8 & 0xff ) );
        data.add( ( byte ) ( virtualRivalInfo.getTime() & 0xff ) );

        // The post comes after encoding and happens on every call to getContent.
        getDeviceViewModel().getVirtualRivalInfo().postValue( virtualRivalInfo );
        return data;
    }
}
