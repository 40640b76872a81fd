/*
 * Turns the base adapter's item click into a CallBack call with the entity at that position; when
 * no callback is set, taps do nothing. setDeviceList replaces the whole list at once.
 */
package com.belrerio.mema.adapter;

import android.content.Context;

import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.DeviceInformationEntity;

import java.util.List;

/**
 * Paired bike computers on the device manage screen, drawn as DevManageAdapter rows
 * (item_dev_manage). Those rows read the connection state and battery live, so the update calls
 * only redraw. A tap reports the device and its position.
 */
public class DeviceManageAdapter extends DevManageAdapter {

    /**
     * Read when a tap happens, so it may be set after construction.
     */
    private CallBack callBack;

    public DeviceManageAdapter(Context context) {
        super(R.layout.item_dev_manage, context);
        setOnItemClickListener((adapter, view, position) -> {
            if (callBack != null) {
                // getItem is looked up at tap time, so it reflects the list that was set last.
                callBack.onClickItem(getItem(position), position);
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setDeviceList(List<DeviceInformationEntity> list) {
        setList(list);
    }

    public void updateDeviceStatus(int status) {
        notifyDataSetChanged();
    }

    public void updateDevicePower(int power) {
        notifyDataSetChanged();
    }

    public interface CallBack {
        void onClickItem(DeviceInformationEntity deviceInformationEntity, int position);
    }
}
