/*
 * Builds the auto-lap setting payload under codes 0x09/0x11: a flags byte, then lap time and lap
 * distance as four-byte big-endian values. When DeviceController reports the new lap protocol,
 * longitude and then latitude follow. Building the payload also posts the setting to the device
 * view model unless isNotSetData is true.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.AutoLapSetting;

import java.util.ArrayList;
import java.util.List;

public class SetAutoLapCmd extends BaseA001ExCommand {
    private final AutoLapSetting autoLapSetting;
    private boolean isNotSetData;

    public SetAutoLapCmd(AutoLapSetting autoLapSetting,boolean isNotSetData) {
        super(0x09, 0x11);
        this.autoLapSetting = autoLapSetting;
        this.isNotSetData = isNotSetData;
    }

    /**
     * This constructor leaves isNotSetData at its default of false, so building the payload posts
     * the setting to the view model.
     */
    public SetAutoLapCmd(AutoLapSetting autoLapSetting) {
        super(0x09, 0x11);
        this.autoLapSetting = autoLapSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> datas = new ArrayList<>();
        int state=(autoLapSetting.getState()&0xff)<<7;
        int type = (autoLapSetting.getType() << 4);
        // State goes into bit 7 and type into bits 4 to 6, so state 1 with type 2 gives 0xA0. A
        // type above 7 would spill into the state bit.
        datas.add((byte) (state|type));
        int lapTime = autoLapSetting.getTime();
        int lapDistance = autoLapSetting.getDistance();
        datas.add((byte) ((lapTime >> 24) & 0xff));
        datas.add((byte) ((lapTime >> 16) & 0xff));
        datas.add((byte) ((lapTime >> 8) & 0xff));
        datas.add((byte) (lapTime & 0xff));

        datas.add((byte) ((lapDistance >> 24) & 0xff));
        datas.add((byte) ((lapDistance >> 16) & 0xff));
        datas.add((byte) ((lapDistance >> 8) & 0xff));
        datas.add((byte) (lapDistance & 0xff));

        if(DeviceController.getInstance().isNewLap()){
            //新版计圈协议加上经纬度
            int lapLatitude = autoLapSetting.getLat();
            int lapLongitude = autoLapSetting.getLng();

            // Longitude is written before latitude, the reverse of the order in which they were
            // read just above; swapping the blocks would exchange the two coordinates in the
            // payload.
            datas.add((byte) ((lapLongitude >> 24) & 0xff));
            datas.add((byte) ((lapLongitude >> 16) & 0xff));
            datas.add((byte) ((lapLongitude >> 8) & 0xff));
            datas.add((byte) (lapLongitude & 0xff));

            datas.add((byte) ((lapLatitude >> 24) & 0xff));
            datas.add((byte) ((lapLatitude >> 16) & 0xff));
            datas.add((byte) ((lapLatitude >> 8) & 0xff));
            datas.add((byte) (lapLatitude & 0xff));
        }

        if(!isNotSetData){
            getDeviceViewModel().getAutoLap().postValue(autoLapSetting);

        }
        return datas;
    }
}
