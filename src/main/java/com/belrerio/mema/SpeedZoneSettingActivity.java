/*
 * Hosts the speed zone settings fragment in a container and closes itself when the device leaves
 * the connected state, but only if it was opened with the "isInDevSetting" extra set. The fragment
 * is placed in onCreate. EventBus registration in onCreate and removal in onDestroy bound the time
 * it listens for DevStatusChangeEvent.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.SpeedZoneSettingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedZoneSettingActivity extends BaseActivity{

    private CommonTitleView ctvTitle;

    private FrameLayout flContent;

    /**
     * True when the screen is launched from device settings. It decides whether losing the device
     * finishes this screen.
     */
    private boolean isInDevSetting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_zone_setting);
        initView();
        ctvTitle.setBackClick(this);
        isInDevSetting = getIntent().getBooleanExtra("isInDevSetting", false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SpeedZoneSettingFragment speedZoneSettingFragment = new SpeedZoneSettingFragment();
        transaction.replace(R.id.fl_content, speedZoneSettingFragment);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved.
        // The cost is that the change can be lost if the activity is later restored from that
        // state.
        transaction.commitAllowingStateLoss();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        flContent = findViewById(R.id.fl_content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        // status 2: device connected
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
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
