/*
 * Serializes one page's detail settings into the byte content of a command created with the codes
 * 0x09 and 0x24.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetL4LitePageDetailCmd extends BaseA001ExCommand {

    private final L2PageDetailInfo l2PageDetailInfo;

    public SetL4LitePageDetailCmd(L2PageDetailInfo l2PageDetailInfo) {
        super(0x09, 0x24);
        this.l2PageDetailInfo = l2PageDetailInfo;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> byteList = new ArrayList<>();
        //模式
        byteList.add((byte) l2PageDetailInfo.getSportMode());
        //页码
        byteList.add((byte) l2PageDetailInfo.getPageNum());
        //布局
        byteList.add((byte)((l2PageDetailInfo.getStyle() << 4) | l2PageDetailInfo.getVisibleItem()));
        //展示项
        for (int s : l2PageDetailInfo.getShowItem()) {
            byteList.add((byte) s);
        }
        return byteList;
    }
}
