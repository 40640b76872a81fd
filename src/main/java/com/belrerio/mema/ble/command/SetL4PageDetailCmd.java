/*
 * Builds the same page-detail layout as the L2 and L3 commands from an L2PageDetailInfo. There are
 * three header bytes, then one byte per shown item, under its own second opcode byte.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetL4PageDetailCmd extends BaseA001ExCommand {

    private final L2PageDetailInfo l2PageDetailInfo;

    public SetL4PageDetailCmd(L2PageDetailInfo l2PageDetailInfo) {
        super((byte) 0x09, (byte) 0x26);
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte)(l2PageDetailInfo.getSportMode() & 0xFF));
        content.add((byte)(l2PageDetailInfo.getPageNum() & 0xFF & 0xFF));
        // Packs style into bits 4–7 and visibleItem into bits 0–3, so style 3 with visibleItem 2
        // gives 0x32.
        content.add((byte)((l2PageDetailInfo.getStyle() << 4 | l2PageDetailInfo.getVisibleItem()) & 0xFF));
        int[] showItem = l2PageDetailInfo.getShowItem();
        // Item bytes follow the header in array order, and the payload grows by one byte per item.
        for (int s : showItem) {
            content.add((byte)(s & 0xFF));
        }
        return content;
    }
}
