/*
 * Builds a per-sport-mode page-detail payload: the mode byte, the page number, one byte holding
 * the style and the visible item value, then one byte per shown item.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘详情0x09 0x24
 */
public class SetS1PageDetailCmd extends BaseA001ExCommand {
    private final L2PageDetailInfo l2PageDetailInfo;

    public SetS1PageDetailCmd( L2PageDetailInfo l2PageDetailInfo ) {
        super( 0x09, 0x24 );
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> data = new ArrayList<>();

        data.add( ( byte ) l2PageDetailInfo.getSportMode() );
        data.add( ( byte ) l2PageDetailInfo.getPageNum() );
        // The style is shifted left 4 and ORed with the visible item, so both should fit in four
        // bits; e.g. style 2 and visible 5 give 0x25.
        data.add( ( byte ) ( l2PageDetailInfo.getStyle() << 4 | l2PageDetailInfo.getVisibleItem() ) );

        int[] showItem = l2PageDetailInfo.getShowItem();
        for (int i : showItem) {
            data.add( ( byte ) i );
        }

        return data;
    }
}
