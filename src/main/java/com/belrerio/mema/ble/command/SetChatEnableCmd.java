/*
 * Builds a one-byte chat enable payload under codes 0x07/0x02, with CRC, and posts the chat
 * setting to the device view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.ChatSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置聊天
 */
public class SetChatEnableCmd extends BaseA005ExCommand {

    private final ChatSetting chatSetting;

    public SetChatEnableCmd(ChatSetting chatSetting) {
        super(0x07, 0x02);
        this.chatSetting=chatSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas=new ArrayList<>();
        // The cast keeps only the low 8 bits of the state, and the view model is updated each time
        // the payload is built.
        datas.add((byte) (chatSetting.getState()));
        getDeviceViewModel().getChatSetting().postValue(chatSetting);
        return datas;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
