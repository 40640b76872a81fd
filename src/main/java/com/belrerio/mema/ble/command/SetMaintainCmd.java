/*
 * Encodes the maintenance reminder as nine bytes: a flag byte, then distance and time as
 * big-endian 32-bit values. While doing so it sets the setting on the device view model and hands
 * it to DeviceController.saveMaintain.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.MaintainSetting;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养提醒
 */
public class SetMaintainCmd extends BaseA001ExCommand {

    private final MaintainSetting maintainSetting;

    public SetMaintainCmd(MaintainSetting maintainSetting) {
        super((byte) 0x09, (byte) 0x01);
        this.maintainSetting = maintainSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Bit 7 marks enabled and bit 6 selects type 1, unlike the bit-0 type flag in the
        // drink-water command. Type 1 gives 0xC0, other types give 0x80, and disabled gives 0x00.
        if (maintainSetting.getEnable() == 1){
            if (maintainSetting.getType() == 1){
                content.add((byte) 0xC0);
            }
            else {
                content.add((byte) 0x80);
            }
        }
        else {
            content.add((byte) 0x00);
        }
        // A distance of 1000 is written high byte first as 00 00 03 E8, and time follows in the
        // same four-byte form.
        content.add((byte) (maintainSetting.getDistance() >> 24 & 0xFF));
        content.add((byte) (maintainSetting.getDistance() >> 16 & 0xFF));
        content.add((byte) (maintainSetting.getDistance() >> 8 & 0xFF));
        content.add((byte) (maintainSetting.getDistance() & 0xFF));
        content.add((byte) (maintainSetting.getTime() >> 24 & 0xFF));
        content.add((byte) (maintainSetting.getTime() >> 16 & 0xFF));
        content.add((byte) (maintainSetting.getTime() >> 8 & 0xFF));
        content.add((byte) (maintainSetting.getTime() & 0xFF));

        // The view model is reached through ViewModelHelper and updated with setValue before the
        // setting is saved. Both steps run on every call to getContent.
        ViewModelHelper.getInstance().getDeviceViewModel().getMaintainSetting().setValue(maintainSetting);

        DeviceController.getInstance().saveMaintain(maintainSetting);
        return content;
    }
}
