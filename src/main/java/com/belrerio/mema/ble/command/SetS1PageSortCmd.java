/*
 * Builds a page-order payload for one sport mode: the mode byte, a count byte, then the page bytes
 * in the given order.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘排序 0x09 0x23
 */
public class SetS1PageSortCmd extends BaseA001ExCommand {
    private final byte[] pageArr;
    private final int mode;

    public SetS1PageSortCmd( int mode, byte[] pageArr ) {
        super( 0x09, 0x23 );
        this.pageArr = pageArr;
        this.mode = mode;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) mode );
        // The count comes from the array itself, so it matches the bytes that follow for up to 255
        // pages.
        data.add( ( byte ) pageArr.length );
        for (byte b : pageArr) {
            data.add( b );
        }

        return data;
    }
}
