/*
 * Hosts one of two file-management fragments in the fl_content container and titles the screen to
 * match, choosing by the "type" intent extra. While alive, it listens for device-status events on
 * the main thread. It closes itself as soon as the connection condition it checks no longer holds.
 */
package com.belrerio.mema;

import android.os.Bundle;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.ui.device.FitFileManageFragment;
import com.belrerio.mema.ui.device.GpxFileManageFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileManageActivity extends BaseActivity {
    private CommonTitleView ctvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manage);
        initView();
        // A missing extra defaults to 0, so callers that pass nothing get the record manager, and
        // any nonzero value selects the route manager.
        int type = getIntent().getIntExtra("type", 0);
        ctvTitle.setBackClick(this);
        if (type == 0) {
            FitFileManageFragment fitFileManageFragment = new FitFileManageFragment();
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved, at the cost of the fragment not being restored from that saved state.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fitFileManageFragment).commitAllowingStateLoss();
            ctvTitle.changeTitle(getResString(R.string.record_manager));
        } else {
            GpxFileManageFragment gpxFileManageFragment = new GpxFileManageFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, gpxFileManageFragment).commitAllowingStateLoss();
            ctvTitle.changeTitle(getResString(R.string.route_manager));
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard avoids registering twice, which EventBus rejects with an exception. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // Finishes unless Bluetooth is enabled and DeviceController reports status 2. For example,
        // status 0 with Bluetooth on still closes the screen.
        if (!(isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2)) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
