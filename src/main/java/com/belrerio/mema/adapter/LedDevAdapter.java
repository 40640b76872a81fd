/*
 * Shows each saved LED sensor with its type icon, its name and one connection status. The status
 * is chosen from the Bluetooth state, the upgrade state, the stored connect flags and the live
 * state reported by LedController. convert first hides every status view and then makes exactly
 * one of them visible, because recycled rows would otherwise keep an earlier status. A connected
 * row also fills the battery view.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.LedBatteryView;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;

public class LedDevAdapter extends BaseQuickAdapter<LedSensorEntity, BaseViewHolder> {

    /**
     * Loaded once and shared by every row, so every connecting spinner starts this same animation
     * object.
     */
    private final Animation rotateAnimation;

    public LedDevAdapter(int layoutResId, Context context) {
        super(layoutResId);
        //旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        // Linear interpolation keeps the spin at a steady speed instead of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LedSensorEntity info) {
        ImageView iv_type = helper.getView(R.id.iv_type);
        ImageView iv_connecting = helper.getView(R.id.iv_connecting);
        TextView tv_name = helper.getView(R.id.tv_name);
        View view_connect = helper.getView(R.id.view_connect);
        LedBatteryView battery_view = helper.getView(R.id.battery_view);
        TextView tv_battery = helper.getView(R.id.tv_battery);
        TextView tv_not_connect = helper.getView(R.id.tv_not_connect);
        View view_connecting = helper.getView(R.id.view_connecting);
        TextView tv_reconnect = helper.getView(R.id.tv_reconnect);
        View view_upgrade_no_complete = helper.getView(R.id.view_upgrade_no_complete);

        // Reset all statuses, because recycled holders keep the visibility left by their last
        // item.
        tv_not_connect.setVisibility(View.GONE);
        view_connect.setVisibility(View.GONE);
        view_connecting.setVisibility(View.GONE);
        tv_reconnect.setVisibility(View.GONE);
        view_upgrade_no_complete.setVisibility(View.GONE);

        // The product number is stored as text and parsed to find the device entry; a non-numeric
        // value throws NumberFormatException.
        iv_type.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(info.getProductNo())).getDevOnRes());

        tv_name.setText(info.getSensorName());

        // Order of checks: Bluetooth off shows not-connected; next, an upgrade state of 2 shows
        // upgrade-not-complete; next, a device not marked connected, or one disconnected by hand,
        // shows reconnect; next, a live state of 1 shows connected with the battery; otherwise a
        // device missing for a long time shows not-connected and the rest show the spinning
        // connecting view.
        if(BleUtils.isBlueEnable()){
            //检测设备是否连接
            if (info.getDeviceUpdate() == 2) {
                view_upgrade_no_complete.setVisibility(View.VISIBLE);
            }else{
                if (info.getIsConnectDev()) {
                    if(info.getIsManualDisconnect()){
                        tv_reconnect.setVisibility(View.VISIBLE);
                    }else{
                        if (LedController.getConnectState(info.getMacAddress())==1) {
                            //已连接
                            view_connect.setVisibility(View.VISIBLE);
                            // Battery drawing takes the product number, the small charge style,
                            // the live charging flag from LedController and the stored battery
                            // level.
                            battery_view.setProductNo(info.getProductNo());
                            battery_view.setChargeSmall();
                            battery_view.setCharging(LedController.isCharging(info.getMacAddress()));
                            battery_view.setPower(info.getBattery());

                            // Text is the level plus the percent string, so 85 gives 85 followed
                            // by that string, but the view is kept hidden.
                            tv_battery.setText(info.getBattery() + getContext().getResources().getString(R.string.percent));
                            tv_battery.setVisibility(View.GONE);
                        }else{
                            if(info.getIsLongNotConnect()){
                                tv_not_connect.setVisibility(View.VISIBLE);
                            }else{
                                view_connecting.setVisibility(View.VISIBLE);
                                iv_connecting.startAnimation(rotateAnimation);
                            }
                        }
                    }
                } else {
                    tv_reconnect.setVisibility(View.VISIBLE);
                }
            }
        }else{
            tv_not_connect.setVisibility(View.VISIBLE);
        }
    }

}
