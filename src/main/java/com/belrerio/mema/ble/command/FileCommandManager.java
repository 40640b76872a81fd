/*
 * Makes the fixed two-byte request 01 00 for all history data; each call returns a fresh
 * CommandEntity with its own array.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 旧协议（A003 文件通道）指令
 */
public class FileCommandManager {

    //读取全部历史数据，设备在 A004 逐帧返回
    public static CommandEntity getHistoricalData() {
        CommandEntity commandEntity = new CommandEntity();
        commandEntity.setData(new byte[]{0x01, 0x00});
        return commandEntity;
    }
}
