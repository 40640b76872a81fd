/*
 * Builds the fixed old-style PDU 05 01 05 for the Di2 search and wraps it in a CommandEntity.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索Di2
 */
public class SearchDi2Cmd extends BaseOldCommand {

    public SearchDi2Cmd() {
        super(0x05);
    }

    @Override
    public CommandEntity makePduBits() {
        // These bytes match the shift search command except the last, which is 0x05 here and 0x06
        // there, so the two must stay distinct when either is edited.
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) 0x05);
        datas.add((byte) 0x01);
        datas.add((byte) 0x05);
        CommandEntity commandEntity=new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(datas));
        return commandEntity;
    }
}
