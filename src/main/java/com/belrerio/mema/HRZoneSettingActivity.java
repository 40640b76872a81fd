/*
 * Hosts HRZoneSettingsFragment in the fl_content container below a title bar. When opened with the
 * isInDevSetting extra set, it closes itself as soon as a device status change event finds
 * Bluetooth disabled or the device status other than 2. It registers with EventBus in onCreate and
 * unregisters in onDestroy, so status events reach it only while it exists.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.HRZoneSettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HRZoneSettingActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private FrameLayout flContent;
    /**
     * Read from the launching intent and false when the extra is absent, in which case status
     * events never close this screen.
     */
    private boolean isInDevSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_zone_setting);
        initView();
        ctvTitle.setBackClick(this);
        isInDevSetting = getIntent().getBooleanExtra("isInDevSetting", false);
        // replace discards anything already in fl_content, and commitAllowingStateLoss commits
        // without throwing even if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new HRZoneSettingsFragment()).commitAllowingStateLoss();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        flContent = findViewById(R.id.fl_content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // 2 means the device is connected
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            // Any status change that does not leave Bluetooth enabled with status 2 closes the
            // screen, but only when launched from device settings.
            if (isInDevSetting) {
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
