/*
 * Shows the cadence zone settings inside a plain host screen with a title bar, while the fragment
 * does the work. When started with "isInDevSetting", it finishes as soon as a status change finds
 * Bluetooth off or the device no longer connected. That keeps device settings from staying open
 * for a device that is gone.
 */
package com.belrerio.mema;

import android.os.Bundle;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.CadenceZoneSettingFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts CadenceZoneSettingFragment. Opened from device settings ("isInDevSetting"), it closes
 * once the device is no longer connected.
 */
public class CadenceZoneSettingActivity extends BaseActivity {
    private boolean isInDevSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_host);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.cadence_zone));
        // Defaults to false, so when opened from anywhere else the screen ignores device changes.
        isInDevSetting = getIntent().getBooleanExtra("isInDevSetting", false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, new CadenceZoneSettingFragment()).commitAllowingStateLoss();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // status 2: device connected
        if (isInDevSetting && (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2)) {
            finish();
        }
    }
}
