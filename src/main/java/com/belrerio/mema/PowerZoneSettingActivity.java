/*
 * Hosts the power zone settings screen by putting a PowerZoneSettingsFragment into the content
 * frame under a title bar with back handling. When it is opened with the "isInDevSetting" extra
 * set to true, it closes itself on any device status change that leaves Bluetooth off or the
 * controller status other than 2. Otherwise it stays open through connection changes.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.settings.PowerZoneSettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PowerZoneSettingActivity extends BaseActivity {


    private CommonTitleView ctvTitle;
    private FrameLayout flContent;


    /**
     * False when the extra is absent, so the screen then ignores connection changes.
     */
    private boolean isInDevSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_zone_setting);
        initView();


        ctvTitle.setBackClick(this);

        // commitAllowingStateLoss lets the transaction commit even after state has been saved, at
        // the cost that the change may not be restored with that state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new PowerZoneSettingsFragment()).commitAllowingStateLoss();


        isInDevSetting = getIntent().getBooleanExtra("isInDevSetting", false);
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
    public void devStatusChangeEvent(DevStatusChangeEvent e) {

        if ((!(isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2))
                && isInDevSetting
        ) {
            finish();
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
