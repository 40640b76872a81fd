/*
 * Builds the fixed old-style PDU 05 01 06 for the shift search and wraps it in a CommandEntity.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索变速
 */
public class SearchShiftCmd extends BaseOldCommand {

    public SearchShiftCmd() {
        super(0x05);
    }

    @Override
    public CommandEntity makePduBits() {
        // These bytes match the Di2 search command except the last, which is 0x06 here and 0x05
        // there, so the two must stay distinct when either is edited.
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) 0x05);
        datas.add((byte) 0x01);
        datas.add((byte) 0x06);
        CommandEntity commandEntity=new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(datas));
        return commandEntity;
    }
}
