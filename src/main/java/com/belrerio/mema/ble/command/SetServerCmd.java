/*
 * Builds a server-settings payload: four IPv4 octets, a big-endian 16-bit port, the UTF-8 byte
 * lengths of name and password, then the name bytes and the password bytes. hasCrc returns true.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.ServerSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器设置 0x05 0x07
 */
public class SetServerCmd extends BaseA005ExCommand {
    private final ServerSetting serverSetting;

    public SetServerCmd( ServerSetting serverSetting ) {
        super( 0x07, 0x07 );
        this.serverSetting = serverSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        // The IP needs at least four dot-separated numeric parts, or indexing or parseInt throws;
        // octets above 127 become negative Java bytes but keep their bit pattern.
        String[] split = serverSetting.getIp().split( "\\." );

        data.add( ( byte ) Integer.parseInt( split[0] ) );
        data.add( ( byte ) Integer.parseInt( split[1] ) );
        data.add( ( byte ) Integer.parseInt( split[2] ) );
        data.add( ( byte ) Integer.parseInt( split[3] ) );

        // Port 8080 (0x1F90) is sent as 1F 90.
        data.add( ( byte ) ( serverSetting.getPort() >> 8 & 0xff ) );
        data.add( ( byte ) ( serverSetting.getPort() & 0xff ) );

        byte[] nameBytes = serverSetting.getName().getBytes( StandardCharsets.UTF_8 );
        byte[] passwordBytes = serverSetting.getPassword().getBytes( StandardCharsets.UTF_8 );

        // Both length bytes come before both strings, so the name length marks where the password
        // bytes begin.
        data.add( ( byte ) nameBytes.length );
        data.add( ( byte ) passwordBytes.length );

        for (byte b : nameBytes) {
            data.add( b );
        }

        for (byte bb : passwordBytes) {
            data.add( bb );
        }

        return data;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
