/*
 * Binds a device card showing the device's name, icon, battery level and at most one connection
 * state view. Every state view is first reset to GONE, then the one to show is chosen by priority.
 * Bluetooth being off comes first, then an unfinished upgrade. For the connected device the status
 * from the DeviceController singleton decides; any other device gets a reconnect prompt. The
 * battery level comes from the shared DeviceViewModel rather than from the entity. The name and
 * icon come from Constant.deviceInfoSparseArray, keyed by the numeric product number.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

public class DevManageAdapter extends BaseQuickAdapter<DeviceInformationEntity, BaseViewHolder> {

    /**
     * One rotation animation is shared by every row's connecting spinner, and the linear
     * interpolator makes it spin at constant speed.
     */
    private final Animation rotateAnimation;

    /**
     * Taken from the ViewModelHelper singleton when the adapter is created.
     */
    private DeviceViewModel deviceViewModel = ViewModelHelper.getInstance().getDeviceViewModel();

    public DevManageAdapter(int layout, Context c) {
        super(layout);
        rotateAnimation = AnimationUtils.loadAnimation(c, R.anim.rotate_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceInformationEntity deviceInformationEntity) {
        ImageView ivType = holder.getView(R.id.iv_type);
        TextView tvName = holder.getView(R.id.tv_name);
        View viewConnect = holder.getView(R.id.view_connect);
        BatteryView batteryView = holder.getView(R.id.battery_view);
        TextView tvBattery = holder.getView(R.id.tv_battery);
        TextView tvValue = holder.getView(R.id.tv_value);
        View viewNotConnect = holder.getView(R.id.tv_not_connect);
        View viewConnecting = holder.getView(R.id.view_connecting);
        View viewLock = holder.getView(R.id.view_lock);
        View viewUpgradeNoComplete = holder.getView(R.id.view_upgrade_no_complete);
        ImageView ivConnecting = holder.getView(R.id.iv_connecting);
        TextView tvReconnect = holder.getView(R.id.tv_reconnect);
        TextView tvConnecting = holder.getView(R.id.tv_connecting);

        // Rows are recycled, so every optional view is hidden first and the branches below switch
        // on only the one they need.
        viewNotConnect.setVisibility(View.GONE);
        viewConnect.setVisibility(View.GONE);
        viewLock.setVisibility(View.GONE);
        viewConnecting.setVisibility(View.GONE);
        viewUpgradeNoComplete.setVisibility(View.GONE);
        tvValue.setVisibility(View.GONE);
        tvReconnect.setVisibility(View.GONE);

        // productNo must parse as an int and be a key in the sparse array; Integer.parseInt throws
        // NumberFormatException on non-numeric text.
        tvName.setText(Constant.deviceInfoSparseArray.get(Integer.parseInt(deviceInformationEntity.getProductNo())).getName());

        if (BleUtils.isBlueEnable()) {
            // An unfinished upgrade (value 2) takes precedence over the connection state.
            if (deviceInformationEntity.getDeviceUpdate() == 2) {
                viewUpgradeNoComplete.setVisibility(View.VISIBLE);
            } else if (deviceInformationEntity.getIsConnectDev()) {
                // This status is global, not per entity: 3 shows the lock view, 2 the connected
                // view, and any other value is treated as not yet connected.
                if (DeviceController.getInstance().getDeviceStatus() == 3) {
                    viewLock.setVisibility(View.VISIBLE);
                } else if (DeviceController.getInstance().getDeviceStatus() == 2) {
                    viewConnect.setVisibility(View.VISIBLE);
                    // An update value of 1 adds the extra value text next to the connected view.
                    if (deviceInformationEntity.getDeviceUpdate() == 1) {
                        tvValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    // After a long failed wait, the card shows the not-connected view instead of
                    // the spinner.
                    if (DeviceController.getInstance().isIsLongNotConnect()) {
                        viewNotConnect.setVisibility(View.VISIBLE);
                    } else {
                        viewConnecting.setVisibility(View.VISIBLE);
                        ivConnecting.startAnimation(rotateAnimation);
                        // Status 5 keeps the spinner but switches its text to the data loading
                        // string.
                        if (DeviceController.getInstance().getDeviceStatus() == 5) {
                            tvConnecting.setText(R.string.data_loading);
                        } else {
                            tvConnecting.setText(R.string.connecting);
                        }
                    }
                }
            } else {
                // A device that is not the connected one gets only the reconnect prompt.
                tvReconnect.setVisibility(View.VISIBLE);
            }
        } else {
            viewNotConnect.setVisibility(View.VISIBLE);
        }

        int battery = deviceViewModel.getCurrentPower();
        // A reading of 110 or more hides the percent text, while the battery view still receives
        // the value.
        if (battery >= 110) {
            tvBattery.setVisibility(View.GONE);
        } else {
            tvBattery.setVisibility(View.VISIBLE);
        }

        // L2, L2 Plus and S2 products use the L2 battery style.
        if (DeviceHelper.isL2Device(deviceInformationEntity.getProductNo()) || DeviceHelper.isL2PlusDevice(deviceInformationEntity.getProductNo())
                || DeviceHelper.isS2Device(deviceInformationEntity.getProductNo())) {
            batteryView.setL2Style(true);
        } else {
            batteryView.setL2Style(false);
        }
        batteryView.setPower(battery);
        tvBattery.setText(battery + this.getContext().getResources().getString(R.string.percent));

        ivType.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(deviceInformationEntity.getProductNo())).getDevOnRes());
    }

}
