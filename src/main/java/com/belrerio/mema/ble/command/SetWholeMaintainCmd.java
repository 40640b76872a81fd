/*
 * Encodes the maintenance-reminder settings from a DeviceSettingEntity as one flag byte followed
 * by three 32-bit big-endian fields, 13 bytes in all. The entity is written to the database as a
 * side effect of building the content.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceSettingEntity;

import java.util.ArrayList;
import java.util.List;

public class SetWholeMaintainCmd extends BaseA001ExCommand {
    private final DeviceSettingEntity deviceSettingEntity;

    public SetWholeMaintainCmd(DeviceSettingEntity deviceSettingEntity) {
        super(0x09, 0x01);
        this.deviceSettingEntity = deviceSettingEntity;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> list = new ArrayList<>();
        // Only a switch value of exactly 1 counts as on. The maintenance-distance switch supplies
        // 0x40 and the common-distance switch supplies 0x10, so both on gives 0x50 and both off
        // gives 0x00.
        if (deviceSettingEntity.getMaintainDistanceSwitch() == 1){
            if (deviceSettingEntity.getCommonMaintainDistanceSwitch() == 1){
                list.add((byte) 0x50);
            }else {
                list.add((byte) 0x40);
            }
        }else {
            if (deviceSettingEntity.getCommonMaintainDistanceSwitch() == 1){
                list.add((byte) 0x10);
            }else {
                list.add((byte) 0x00);
            }
        }

        // The fields go out in a fixed order, each as four bytes with the high byte first:
        // maintainDistance, then maintainTime, then commonMaintainDistance. A distance of 70000
        // (0x00011170) is sent as 00 01 11 70.
        list.add((byte) ((deviceSettingEntity.getMaintainDistance() >> 24) & 0xff));
        list.add((byte) ((deviceSettingEntity.getMaintainDistance() >> 16) & 0xff));
        list.add((byte) ((deviceSettingEntity.getMaintainDistance() >> 8) & 0xff));
        list.add((byte) (deviceSettingEntity.getMaintainDistance() & 0xff));
        
        list.add((byte) ((deviceSettingEntity.getMaintainTime() >> 24) & 0xff));
        list.add((byte) ((deviceSettingEntity.getMaintainTime() >> 16) & 0xff));
        list.add((byte) ((deviceSettingEntity.getMaintainTime() >> 8) & 0xff));
        list.add((byte) (deviceSettingEntity.getMaintainTime() & 0xff));

        list.add((byte) ((deviceSettingEntity.getCommonMaintainDistance() >> 24) & 0xff));
        list.add((byte) ((deviceSettingEntity.getCommonMaintainDistance() >> 16) & 0xff));
        list.add((byte) ((deviceSettingEntity.getCommonMaintainDistance() >> 8) & 0xff));
        list.add((byte) (deviceSettingEntity.getCommonMaintainDistance() & 0xff));

        // The entity is persisted every time getContent runs, before the bytes are sent, so a
        // later send failure still leaves the new values stored.
        DbUtils.saveDevSetting(deviceSettingEntity);
        return list;
    }
}
