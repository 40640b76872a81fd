/*
 * Builds a three-byte frame that switches device sound reminders on or off, filling the
 * CommandEntity directly without a content list.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 开启设备声音提醒
 */
public class SetMessageReminderCmd extends BaseOldCommand {

    private final int messageSwitch;

    public SetMessageReminderCmd(int messageSwitch) {
        super((byte) 0x04);
        this.messageSwitch = messageSwitch;
    }

    @Override
    public CommandEntity makePduBits() {
        final byte[] set = new byte[]{(byte) 0x04, (byte) 0x01, (byte) 0x05};
        // Zero keeps the preset 0x05. Any other value, negatives included, sets bit 7 to give
        // 0x85.
        if (messageSwitch == 0){
            set[2] = (byte) 0x05;
        }
        else {
            set[2] = (byte) 0x85;
        }
        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(set);
        return commandEntity;
    }
}
