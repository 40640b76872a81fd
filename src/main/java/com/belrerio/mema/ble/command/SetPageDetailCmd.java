/*
 * Builds the page-detail payload that the base class frames: the page number, one packed
 * flag/style byte, then one byte per shown item in array order.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 表盘详情0x09 0x03
 */
public class SetPageDetailCmd extends BaseA001ExCommand {
    private final PageDetailInfo pageDetailInfo;

    public SetPageDetailCmd( PageDetailInfo pageDetailInfo ) {
        super( 0x09, 0x03 );
        this.pageDetailInfo = pageDetailInfo;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) pageDetailInfo.getPageNum() );
        // The edit flag goes into bit 7 and the style is ORed into the low bits, so the style must
        // stay below 128 or it overwrites the flag; e.g. flag 1 and style 3 give 0x83.
        data.add( ( byte ) ( pageDetailInfo.getIsCanEdit() << 7 | pageDetailInfo.getStyle() ) );

        int[] showItem = pageDetailInfo.getShowItem();
        for (int i : showItem) {
            data.add( ( byte ) i );
        }

        return data;
    }
}
