/*
 * Encodes the location-report setting as a three-byte CRC-protected payload: enable, then a
 * two-byte big-endian gap. It posts the setting to the device view model on every build.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.ble.bean.LocReportSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置上报
 */
public class SetLocReportCmd extends BaseA005ExCommand {

    private final LocReportSetting locReportSetting;

    public SetLocReportCmd(LocReportSetting locReportSetting) {
        super((byte) 0x07, (byte) 0x04);
        this.locReportSetting = locReportSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) (locReportSetting.getEnable() & 0xFF));
        // The gap is sent high byte first, so 300 becomes 01 2C; bits above the sixteenth are
        // dropped.
        content.add((byte) (locReportSetting.getGap() >> 8 & 0xFF));
        content.add((byte) (locReportSetting.getGap() & 0xFF));

        getDeviceViewModel().getLocReportSetting().postValue(locReportSetting);

        return content;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
