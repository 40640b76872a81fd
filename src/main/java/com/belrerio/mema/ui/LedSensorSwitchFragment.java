/*
 * Shows one LED sensor device as a card whose visible panel reflects the Bluetooth state and the
 * device's stored record, and lets the user open its settings, connect it or disconnect it. The
 * host sets the MAC and product number, and the layout is chosen from the product number. On first
 * visibility the fragment binds its click handlers, draws the UI and subscribes to UpdateLedEvent,
 * which redraws it. Every lookup goes through DbUtils by MAC and current user id, and the connect
 * and disconnect actions write the record back before notifying the event bus or LedController.
 */
package com.belrerio.mema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.LedSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.LedBatteryView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.utils.BleUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedSensorSwitchFragment extends BaseFragment {
    /**
     * Together with getUserId() this is the key for every DbUtils lookup, so it must be set before
     * the fragment first becomes visible.
     */
    private String mac;
    private RelativeLayout viewRoot;
    private ImageView ivProductHome;
    private TextView tvProduct;
    private LedBatteryView dpv;
    private TextView tvPower;
    private LinearLayout viewBattery;
    private LinearLayout viewConnected;
    private LinearLayout viewNotConnect;
    private LinearLayout viewConnect;
    private LinearLayout viewUpgradeNoComplete;
    private LinearLayout viewBleClose;
    private LinearLayout viewConnecting;
    private ImageView iv3;
    /**
     * Loaded once in onFragmentFirstVisible and started on iv3 only while the connecting panel is
     * shown.
     */
    private Animation rotateAnimation;
    private LinearLayout viewDisconnect;
    private String productNo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;
        // productNo is read here, so setProductNo has to be called before the view is created; any
        // product for which isB2Device returns false gets the B1 layout.
        if(DeviceHelper.isB2Device(productNo)){
            root = inflater.inflate(R.layout.fm_b2_sensor_switch, container, false);
        } else {
            root = inflater.inflate(R.layout.fm_b1_sensor_switch, container, false);
        }
        initView(root);
        return root;
    }

    public void setMac(String mac){
        this.mac = mac;
    }


    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);//加载动画
        LinearInterpolator lin = new LinearInterpolator();  //设置插直器
        rotateAnimation.setInterpolator(lin);
        // updateUi runs only after the animation is loaded, because its connecting branch starts
        // rotateAnimation on iv3.
        updateUi();
        //跳转
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFastClick()){
                    return;
                }
                // The record is queried again on each tap, so the settings screen gets the MAC and
                // product number as currently stored; nothing happens if no record is found.
                LedSensorEntity mLed = DbUtils.queryLedDev(mac, getUserId());
                if (mLed != null) {
                    Intent intent = new Intent(getContext(), LedSettingActivity.class);
                    intent.putExtra("mac", mLed.getMacAddress());
                    intent.putExtra("productNo", mLed.getProductNo());
                    startActivity(intent);
                }
            }
        });

        viewConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All devices of this user and product are first cleared as connect targets, so
                // after this handler only this MAC among them has isConnectDev set.
                List<LedSensorEntity> allLed = DbUtils.queryLedDevByUserIdAndProduct(getUserId(),productNo);
                if(allLed!=null && allLed.size()>0){
                    for (LedSensorEntity ledSensorEntity : allLed) {
                        ledSensorEntity.setIsConnectDev(false);
                    }
                    DbUtils.updateLedDev(allLed);
                }
                LedSensorEntity mLed = DbUtils.queryLedDev(mac, getUserId());
                if (mLed != null) {
                    mLed.setIsConnectDev(true);
                    // Choosing to connect also drops the manual-disconnect and long-not-connect
                    // flags, which updateUi checks before it looks at the live connection state.
                    mLed.setIsManualDisconnect(false);
                    mLed.setIsLongNotConnect(false);
                    DbUtils.updateLedDev(mLed);
                    // The event is posted only after the record is saved, so a subscriber that
                    // reads the database sees the new flags.
                    EventBus.getDefault().post(new DeviceOpChangeEvent(2,mLed.getMacAddress()));
                }
            }
        });

        viewDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LedSensorEntity mLed = DbUtils.queryLedDev(mac, getUserId());
                if (mLed != null) {
                    // Saving the manual flag makes updateUi show the connect button for this
                    // device instead of the connecting spinner, even though it is still a connect
                    // target.
                    mLed.setIsManualDisconnect(true);
                    mLed.setIsLongNotConnect(false);
                    DbUtils.updateLedDev(mLed);
                }
                // delDev is called even when no record was found for this MAC.
                LedController.delDev(mac);
            }
        });

        // The check matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void updateUi() {

        // Both branches first hide every status panel and then show only what their state needs;
        // the battery row uses INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (BleUtils.isBlueEnable()) {
            viewConnecting.setVisibility(View.GONE);
            viewBattery.setVisibility(View.INVISIBLE);
            viewNotConnect.setVisibility(View.GONE);
            viewConnect.setVisibility(View.GONE);
            viewConnected.setVisibility(View.GONE);
            viewUpgradeNoComplete.setVisibility(View.GONE);
            viewBleClose.setVisibility(View.GONE);
            viewDisconnect.setVisibility(View.GONE);
            LedSensorEntity mLed = DbUtils.queryLedDev(mac, getUserId());
            if (mLed != null) {
                // 2: a firmware upgrade was left unfinished
                if (mLed.getDeviceUpdate() == 2) {
                    viewUpgradeNoComplete.setVisibility(View.VISIBLE);
                } else {
                    // Checks run in a fixed order: a device that is not a connect target shows the
                    // connect button, and so does a manual disconnect. A live state of 0 shows
                    // either the not-connected panel or the spinner, depending on the
                    // long-not-connect flag, and any other state counts as connected. For example,
                    // isConnectDev true, isManualDisconnect false, state 0 and isLongNotConnect
                    // false starts the spinner.
                    if (mLed.getIsConnectDev()) {
                        if(mLed.getIsManualDisconnect()){
                            viewConnect.setVisibility(View.VISIBLE);
                        }else if(LedController.getConnectState(mac)==0){
                            if(mLed.getIsLongNotConnect()){
                                viewNotConnect.setVisibility(View.VISIBLE);
                            }else{
                                iv3.startAnimation(rotateAnimation);
                                viewConnecting.setVisibility(View.VISIBLE);
                            }
                        }else{
                            viewBattery.setVisibility(View.VISIBLE);
                            // The percentage text is filled but tvPower is hidden below, so the
                            // level appears only through dpv, which also gets the product number
                            // and the live charging flag.
                            String powerValue = mLed.getBattery() + context.getString(R.string.percent);
                            tvPower.setText(powerValue);
                            dpv.setProductNo(productNo);
                            dpv.setCharging(LedController.isCharging(mac));
                            dpv.setPower(mLed.getBattery());
                            viewConnected.setVisibility(View.VISIBLE);
                            viewDisconnect.setVisibility(View.VISIBLE);
                            tvPower.setVisibility(View.GONE);
                        }
                    }else{
                        viewConnect.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            viewConnecting.setVisibility(View.GONE);
            viewBattery.setVisibility(View.INVISIBLE);
            viewNotConnect.setVisibility(View.GONE);
            viewConnect.setVisibility(View.GONE);
            viewConnected.setVisibility(View.GONE);
            viewUpgradeNoComplete.setVisibility(View.GONE);
            viewBleClose.setVisibility(View.VISIBLE);
            viewDisconnect.setVisibility(View.GONE);
        }

        // The name is set outside the Bluetooth check, so it is shown even when Bluetooth is off.
        LedSensorEntity mLed = DbUtils.queryLedDev(mac, getUserId());
        if (mLed != null) {
            tvProduct.setText(mLed.getSensorName());
        }
    }

    /**
     * Delivered on the main thread whatever thread posted the event, because updateUi changes
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateUi();
    }

    private void initView(@NonNull View root) {
        ivProductHome = root.findViewById(R.id.iv_product_home);
        tvProduct = root.findViewById(R.id.tv_product);
        dpv = root.findViewById(R.id.dpv);
        tvPower = root.findViewById(R.id.tv_power);
        viewBattery = root.findViewById(R.id.view_battery);
        viewRoot = root.findViewById(R.id.view_root);
        viewNotConnect = root.findViewById(R.id.view_not_connect);
        viewConnect = root.findViewById(R.id.view_connect);
        viewConnected = root.findViewById(R.id.view_connected);
        viewUpgradeNoComplete = root.findViewById(R.id.view_upgrade_no_complete);
        viewBleClose = root.findViewById(R.id.view_ble_close);
        viewConnecting = root.findViewById(R.id.view_connecting);
        iv3 = root.findViewById(R.id.iv_3);
        viewDisconnect = root.findViewById(R.id.view_disconnect);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner and unregisters, so no later event redraws views that have been
        // destroyed.
        iv3.clearAnimation();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
