/*
 * Builds the content of a page-order command (codes 0x09, 0x23): a mode byte, a count byte, then
 * the page bytes in the order given.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面顺序
 */
public class SetL4LitePageSortCmd extends BaseA001ExCommand {

    private final byte[] pageArr;
    private final int mode;

    public SetL4LitePageSortCmd(int mode, byte[] pageArr) {
        super(0x09, 0x23);
        this.pageArr = pageArr;
        this.mode = mode;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> byteList = new ArrayList<>();
        //模式
        byteList.add((byte)mode);
        //个数
        byteList.add((byte) pageArr.length);
        //顺序
        for (byte b : pageArr) {
            byteList.add(b);
        }
        return byteList;
    }
}
