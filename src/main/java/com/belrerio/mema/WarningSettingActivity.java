/*
 * Passes the two intent extras on as fragment arguments, puts the fragment into the container and
 * listens for device status events on the main thread. Each event makes it check Bluetooth and the
 * controller's current status again, rather than reading anything from the event.
 */
package com.belrerio.mema;

import android.os.Bundle;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.WarnSettingFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the ride alerts of the device given by "mac" and "productNo" (WarnSettingFragment) and
 * closes once the device is no longer connected.
 */
public class WarningSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_host);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_warning));
        Bundle bundle = new Bundle();
        bundle.putString("mac", getIntent().getStringExtra("mac"));
        bundle.putString("productNo", getIntent().getStringExtra("productNo"));
        WarnSettingFragment fragment = new WarnSettingFragment();
        fragment.setArguments(bundle);
        // After recreation, replace swaps out the restored copy, so only one page is left.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Every event triggers the check, so the screen closes as soon as Bluetooth is off or the
     * device is in any status other than 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // status 2: device connected
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }
}
