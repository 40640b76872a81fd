/*
 * Sends the network switch as a single CRC-protected byte. It posts the setting to the device view
 * model whenever the payload is built.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.NetworkSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络设置
 */
public class SetNetworkCmd extends BaseA005ExCommand {

    private final NetworkSetting networkSetting;

    public SetNetworkCmd(NetworkSetting networkSetting) {
        super((byte) 0x07, (byte) 0x06);
        this.networkSetting = networkSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Only the low 8 bits of the enable value are sent, so values outside 0–255 wrap.
        content.add((byte) (networkSetting.getEnable() & 0xFF));

        getDeviceViewModel().getNetWorkSetting().postValue(networkSetting);

        return content;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
