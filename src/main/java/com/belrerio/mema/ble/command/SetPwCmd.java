/*
 * Builds a password-change payload: one header byte that joins a flag in bit 7 with the s_id value
 * from the base class, then the old and the new password, each as a four-byte big-endian integer.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA007ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户密码设置 0x07 0x02
 */
public class SetPwCmd extends BaseA007ExCommand {
    private final String old;
    private final String pw;
    private final int flag;

    public SetPwCmd( String old, String pw, int flag ) {
        super( 0x01, 0x02 );
        this.old = old;
        this.pw = pw;
        this.flag = flag;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) ( flag << 7 | s_id ) );

        // Both strings must be decimal digits within int range, or parseInt throws
        // NumberFormatException; leading zeros are lost, so "0012" and "12" encode the same bytes.
        int oldPw = Integer.parseInt( old );
        int newPw = Integer.parseInt( pw );

        data.add( ( byte ) ( oldPw >> 24 & 0xff ) );
        data.add( ( byte ) ( oldPw >> 16 & 0xff ) );
        data.add( ( byte ) ( oldPw >> 8 & 0xff ) );
        data.add( ( byte ) ( oldPw & 0xff ) );

        data.add( ( byte ) ( newPw >> 24 & 0xff ) );
        data.add( ( byte ) ( newPw >> 16 & 0xff ) );
        data.add( ( byte ) ( newPw >> 8 & 0xff ) );
        data.add( ( byte ) ( newPw & 0xff ) );

        return data;
    }
}
