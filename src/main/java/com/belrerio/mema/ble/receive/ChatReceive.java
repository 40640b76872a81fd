/*
 * Decodes the chat state from byte 4 and posts it as a ChatSetting after logging it.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.ChatSetting;

public class ChatReceive extends BaseA006ExReceive {
    public ChatReceive() {
        super(0x08, 0x02);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        // Packets from this base class carry their payload starting at byte 4, one byte later than
        // the A002 receivers that read byte 3.
        int state = bytes[4] & 0xff;
        ChatSetting chatSetting = new ChatSetting();
        chatSetting.setState(state);
        logMsg(chatSetting.toString());
        getDeviceViewModel().getChatSetting().postValue(chatSetting);
    }
}
