/*
 * Builds a fixed four-byte frame carrying a language code. makePduBits is overridden, so the whole
 * frame is assembled here and wrapped in a CommandEntity.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开启设备语音语言设置
 */
public class SetLanguageCmd extends BaseOldCommand {

    private final int language;

    public SetLanguageCmd(int language) {
        super((byte) 0x04);
        this.language = language;
    }

    @Override
    public CommandEntity makePduBits() {
        List<Byte> bytes = new ArrayList<>();
        // Only the low 8 bits of language are sent, so language 3 produces the frame 04 02 01 03.
        byte b = (byte) (language & 0xFF);
        bytes.add((byte) 0x04);
        bytes.add((byte) 0x02);
        final byte[] set = new byte[]{0x01, b};
        for (byte s : set) {
            bytes.add(s);
        }
        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(bytes));
        return commandEntity;
    }
}
