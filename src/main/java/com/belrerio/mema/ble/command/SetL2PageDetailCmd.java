/*
 * Serialises one page layout from an L2PageDetailInfo. The payload is three header bytes followed
 * by one byte per shown item.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetL2PageDetailCmd extends BaseA001ExCommand {

    private final L2PageDetailInfo l2PageDetailInfo;
    public SetL2PageDetailCmd(L2PageDetailInfo l2PageDetailInfo) {
        super((byte) 0x09, (byte) 0x15);
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte)(l2PageDetailInfo.getSportMode() & 0xFF));
        content.add((byte)(l2PageDetailInfo.getPageNum() & 0xFF & 0xFF));
        // Style fills the high nibble and visibleItem the low one, so style 2 with visibleItem 3
        // gives 0x23.
        content.add((byte)((l2PageDetailInfo.getStyle() << 4 | l2PageDetailInfo.getVisibleItem()) & 0xFF));
        int[] showItem = l2PageDetailInfo.getShowItem();
        // No item count is written; the payload length alone carries it. A null showItem array
        // throws here.
        for (int s : showItem) {
            content.add((byte)(s & 0xFF));
        }
        return content;
    }
}
