/*
 * Encodes the drink-water reminder as nine bytes: a flag byte, then distance and time, each as a
 * four-byte big-endian integer. Building the payload also posts the setting to the device view
 * model and copies it into the stored record of the current device. These side effects sit inside
 * getContent, so every call repeats both the post and the database write.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.DrinkWaterSetting;
import com.belrerio.mema.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水提醒
 */
public class SetDrinkWaterCmd extends BaseA001ExCommand {

    private final DrinkWaterSetting drinkWaterSetting;

    public SetDrinkWaterCmd(DrinkWaterSetting drinkWaterSetting) {
        super((byte) 0x09, (byte) 0x05);
        this.drinkWaterSetting = drinkWaterSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        // Bit 7 marks the reminder enabled and bit 0 selects type 1. Enabled with type 1 gives
        // 0x81, enabled with any other type gives 0x80, and disabled gives 0x00 whatever the type.
        if (drinkWaterSetting.getEnable() == 1){
            if (drinkWaterSetting.getType() == 1){
                content.add((byte) 0x81);
            }
            else {
                content.add((byte) 0x80);
            }
        }
        else {
            content.add((byte) 0x00);
        }
        // Most significant byte first: a distance of 1000 (0x3E8) becomes 00 00 03 E8.
        content.add((byte) (drinkWaterSetting.getDistance() >> 24 & 0xFF));
        content.add((byte) (drinkWaterSetting.getDistance() >> 16 & 0xFF));
        content.add((byte) (drinkWaterSetting.getDistance() >> 8 & 0xFF));
        content.add((byte) (drinkWaterSetting.getDistance() & 0xFF));
        content.add((byte) (drinkWaterSetting.getTime() >> 24 & 0xFF));
        content.add((byte) (drinkWaterSetting.getTime() >> 16 & 0xFF));
        content.add((byte) (drinkWaterSetting.getTime() >> 8 & 0xFF));
        content.add((byte) (drinkWaterSetting.getTime() & 0xFF));

        getDeviceViewModel().getDrinkWaterSetting().postValue(drinkWaterSetting);
        // With no current device, only the view model receives the change.
        if (DeviceController.getInstance().getCurrentDevice() != null) {
            DeviceController.getInstance().getCurrentDevice().setDrinkWaterEnable(drinkWaterSetting.getEnable());
            // The time and distance switches are always set as opposites from the type, so exactly
            // one of them is 1.
            if (drinkWaterSetting.getType() == 1){
                DeviceController.getInstance().getCurrentDevice().setDrinkWaterTimeSwitch(1);
                DeviceController.getInstance().getCurrentDevice().setDrinkWaterDistanceSwitch(0);

            }
            else {
                DeviceController.getInstance().getCurrentDevice().setDrinkWaterTimeSwitch(0);
                DeviceController.getInstance().getCurrentDevice().setDrinkWaterDistanceSwitch(1);
            }
            DeviceController.getInstance().getCurrentDevice().setDrinkWaterDistance(drinkWaterSetting.getDistance());
            // Integer division by 60 drops any remainder, so 3600 is stored as 60 and 90 as 1. The
            // payload keeps the undivided value.
            DeviceController.getInstance().getCurrentDevice().setDrinkWaterTime(drinkWaterSetting.getTime() / 60);
            DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
        }
        return content;
    }
}
