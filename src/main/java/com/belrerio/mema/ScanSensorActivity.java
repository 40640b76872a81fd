/*
 * Has the connected device search for sensors and pairs the ones the user selects. The old results
 * are cleared before the search starts, and each DevScanSensorEvent reloads the list from the
 * shared scan list. Save sends one add-sensor command for the selection. The screen closes as soon
 * as Bluetooth goes off or the device leaves status 2.
 */
package com.belrerio.mema;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.SensorSearchAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevScanSensorEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the bike computer search for sensors and pair the ones the user ticks. "searchType" 1 looks
 * for a Di2 shifting system, 2 for electronic shifting, anything else for sensors in general. What
 * the device finds arrives as DevScanSensorEvent in deviceViewModel.mScanList.
 */
public class ScanSensorActivity extends BaseActivity {
    private SensorSearchAdapter sensorSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.add_sensor));
        ctvTitle.setRightText(getResString(R.string.save));
        ctvTitle.setRightClick(v -> {
            // Save always closes the screen, and the command is sent only when something is
            // selected.
            if (!sensorSearchAdapter.getSelectList().isEmpty()) {
                sendCommandData(BleCommandManager.addSensor(sensorSearchAdapter.getSelectList()));
            }
            finish();
        });
        sensorSearchAdapter = new SensorSearchAdapter(R.layout.item_sensor_search, this);
        sensorSearchAdapter.setOnItemClickListener((adapter, view, position) ->
                sensorSearchAdapter.updateSelect(sensorSearchAdapter.getItem(position).getSensorKey()));
        RecyclerView rvContent = findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(sensorSearchAdapter);
        // Results from an earlier search are cleared first, so the list starts empty for this
        // search.
        clearScanList();
        int searchType = getIntent().getIntExtra("searchType", 0);
        if (searchType == 1) {
            BleClient.searchDi2();
        } else if (searchType == 2) {
            BleClient.searchShift();
        } else {
            sendCommandData(BleCommandManager.searchSensor());
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devScanSensorEvent(DevScanSensorEvent event) {
        // Each event replaces the whole list from the shared scan list; nothing in the event
        // itself is read.
        sensorSearchAdapter.setList(deviceViewModel.mScanList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // status 2: device connected
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }
}
