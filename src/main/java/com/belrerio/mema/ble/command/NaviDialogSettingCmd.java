/*
 * Wraps a navigation dialog setting into a one-byte payload and, while building it, also publishes
 * that setting to the device view model.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;
import com.belrerio.mema.ble.bean.NaviDialogSetting;

import java.util.ArrayList;
import java.util.List;

public class NaviDialogSettingCmd extends BaseA001ExCommand {

    private final NaviDialogSetting naviDialogSetting;

    public NaviDialogSettingCmd(NaviDialogSetting naviDialogSetting) {
        super(0x09, 0x20);
        this.naviDialogSetting = naviDialogSetting;
    }

    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) naviDialogSetting.getState());
        // This runs on every getContent call, so building the content twice posts the setting
        // twice.
        getDeviceViewModel().getNaviDialogSetting().postValue(naviDialogSetting);
        return content;
    }
}
