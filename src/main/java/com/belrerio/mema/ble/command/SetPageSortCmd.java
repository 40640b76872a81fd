/*
 * Builds a page-order payload for the base class to frame: a count byte, then the page bytes
 * exactly as given.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘排序 0x09 0x02
 */
public class SetPageSortCmd extends BaseA001ExCommand {
    private final byte[] pageArr;


    public SetPageSortCmd( byte[] pageArr ) {
        super( 0x09, 0x02 );
        this.pageArr = pageArr;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        // The count is cast to a byte, so arrays longer than 255 wrap.
        data.add( ( byte ) pageArr.length );
        for (byte b : pageArr) {
            data.add( b );
        }

        return data;
    }
}
