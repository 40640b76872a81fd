/*
 * Hosts device settings fragments, chosen by product number. A RideSettingsFragment always fills
 * fl_ride_settings. Depending on which DeviceHelper check matches, an alarm fragment is added 200
 * ms later through the shared handler, and for L3 a safe-light fragment as well. Every fragment
 * gets the same Bundle with mac and productNo. The screen closes itself when a
 * DevStatusChangeEvent arrives while Bluetooth is off or the device status is not 2.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.RideSettingsFragment;
import com.belrerio.mema.ui.settings.SafeLightSettingFragment;
import com.belrerio.mema.ui.settings.WarnLightSettingFragment;
import com.belrerio.mema.ui.settings.WarnSettingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RideSettingsActivity extends BaseActivity {

    private FrameLayout flRideSettings;
    private FrameLayout flSafe;
    private View viewLine2;
    private FrameLayout flAlarm;
    private CommonTitleView ctvTitle;
    private String mac;
    private String productNo;
    /**
     * Made while the activity is built on the main thread, so posted work runs there; onDestroy
     * drops any pending posts, so no delayed transaction runs after the activity is gone.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_settings);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);

        // The same Bundle instance is passed to all four fragments.
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("productNo", productNo);

        RideSettingsFragment rideSettingsFragment = new RideSettingsFragment();
        WarnSettingFragment warnSettingFragment = new WarnSettingFragment();
        SafeLightSettingFragment safeLightSettingFragment = new SafeLightSettingFragment();
        WarnLightSettingFragment warnLightSettingFragment = new WarnLightSettingFragment();

        rideSettingsFragment.setArguments(bundle);
        warnSettingFragment.setArguments(bundle);
        safeLightSettingFragment.setArguments(bundle);
        warnLightSettingFragment.setArguments(bundle);

        // commitAllowingStateLoss does not throw if state was already saved, but a transaction
        // committed then may be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_ride_settings, rideSettingsFragment).commitAllowingStateLoss();

        // Branches are tried in order and the first match wins; a productNo that matches none adds
        // nothing, leaving fl_safe and fl_alarm empty.
        if (DeviceHelper.isE1OrL1Device(productNo)) {  //如果是e1，l1
            handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().replace(R.id.fl_alarm, warnSettingFragment).commitAllowingStateLoss(), 200);
        } else if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {  //如果是L2，L2Plus，S2
            handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().replace(R.id.fl_alarm, warnSettingFragment).commitAllowingStateLoss(), 200);
        } else if (DeviceHelper.isL3Device(productNo)) {
            // Both posts have the same 200 ms delay and run in the order they were posted.
            handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().replace(R.id.fl_safe, safeLightSettingFragment).commitAllowingStateLoss(), 200);
            handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().replace(R.id.fl_alarm, warnLightSettingFragment).commitAllowingStateLoss(), 200);
        } else if (DeviceHelper.isG1Device(productNo)) {
            handler.postDelayed(() -> getSupportFragmentManager().beginTransaction().replace(R.id.fl_alarm, warnLightSettingFragment).commitAllowingStateLoss(), 200);
        }

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        flRideSettings = findViewById(R.id.fl_ride_settings);
        flSafe = findViewById(R.id.fl_safe);
        viewLine2 = findViewById(R.id.view_line_2);
        flAlarm = findViewById(R.id.fl_alarm);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // The event's content is not read; the check uses Bluetooth state and the controller's
        // current status, and any status other than 2 closes the screen.
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

}
