/*
 * Scans for devices of one product and adds the tapped one to the user's local records. The
 * product number picks a display name, and its first word becomes the name prefix that filters the
 * scan results arriving as BleScanEvent. A tap stops the scan and saves either a light row or a
 * device row plus a settings row. It then starts the connection, opens the matching settings
 * screen, posts DeviceOpChangeEvent and closes.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.SearchDeviceAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SearchDeviceInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.eventbus.BleScanEvent;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import com.clj.fastble.data.BleDevice;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * Finds devices of the product chosen on SelectDeviceTypeActivity ("productNo"): the Bluetooth
 * scan lists the devices that advertise the product's model name (M1, L2, B1...), strongest signal
 * first. A tap adds the device to the user's devices and opens it: a light on LedSettingActivity,
 * a bike computer as the device to connect, on DeviceSettingActivity, where pairing goes on.
 */
public class SearchDeviceActivity extends BaseActivity {
    /**
     * Each scan runs for 30 seconds.
     */
    private static final long SCAN_TIME = 30 * 1000;
    private String productNo;
    /** Model name the product advertises: the first word of its name, upper case. */
    private String model;
    private SearchDeviceAdapter searchDeviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        productNo = getIntent().getStringExtra("productNo");
        // productNo must be a numeric string with an entry in Constant.deviceInfoSparseArray;
        // otherwise the parse or the lookup throws.
        String name = getResString(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName());
        // For example, a name starting "M1 " gives the model "M1".
        model = name.split(" ")[0].toUpperCase(Locale.ROOT);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(name);
        ctvTitle.setRightText(getResString(R.string.screens_scan_again));
        // Scan again re-checks Bluetooth and location permission, and onGetBleAndLocSuccess then
        // restarts the scan.
        ctvTitle.setRightClick(v -> checkBleAndLocPer(true));
        searchDeviceAdapter = new SearchDeviceAdapter();
        searchDeviceAdapter.setProductNo(productNo);
        searchDeviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            // isFastClick stops a double tap from adding the device twice.
            if (isFastClick()) return;
            addDevice(searchDeviceAdapter.getItem(position));
        });
        RecyclerView rvContent = findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(searchDeviceAdapter);
        checkBleAndLocPer(true);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Override
    public void onGetBleAndLocSuccess() {
        // The list is cleared and any running scan stopped, so a rescan starts from an empty list
        // and a fresh 30-second scan.
        searchDeviceAdapter.clearDevices();
        DeviceController.getInstance().stopScan();
        DeviceController.getInstance().scanDevice(SCAN_TIME);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleScanEvent(BleScanEvent event) {
        BleDevice device = event.getBleDevice();
        // Devices with no name, or whose name does not start with the model in any letter case,
        // are skipped; with model M1, "m1-1234" passes and "L2-1234" does not.
        if (device == null || TextUtils.isEmpty(device.getName())
                || !device.getName().toUpperCase(Locale.ROOT).startsWith(model)) {
            return;
        }
        SearchDeviceInfo info = new SearchDeviceInfo();
        info.setMac(device.getMac());
        info.name = device.getName();
        info.rssi = device.getRssi();
        // Every advertisement that passes the filter goes to update, including repeats from the
        // same device.
        searchDeviceAdapter.update(info);
    }

    private void addDevice(SearchDeviceInfo info) {
        DeviceController.getInstance().stopScan();
        long userId = getUserId_2();
        // Products 10601 and 10602 are stored and connected as lights; every other product becomes
        // a device record.
        if ("10601".equals(productNo) || "10602".equals(productNo)) {
            LedSensorEntity led = DbUtils.queryLedDev(info.getMac(), userId);
            // An existing light row for this MAC and user is reused, and only its name, product
            // and connect flag change.
            if (led == null) {
                led = new LedSensorEntity();
                led.setUserId(userId);
                led.setMacAddress(info.getMac());
            }
            led.setSensorName(info.name);
            led.setProductNo(productNo);
            led.setIsConnectDev(true);
            DbUtils.updateLedDev(led);
            LedController.connectDev(info.getMac(), productNo);
            Intent intent = new Intent(this, LedSettingActivity.class);
            intent.putExtra("mac", info.getMac());
            intent.putExtra("productNo", productNo);
            startActivity(intent);
        } else {
            // The new device becomes the one to connect; pairing marks it paired, and an unpaired
            // device is dropped again when pairing fails.
            for (DeviceInformationEntity other : DbUtils.deviceInfoList(userId)) {
                // Only one device record may be marked for connection, so the flag is cleared on
                // every other record first.
                if (other.getIsConnectDev()) {
                    other.setIsConnectDev(false);
                    DbUtils.updateDevice(other);
                }
            }
            DeviceInformationEntity device = DbUtils.queryDeviceInfoUnique(userId, info.getMac());
            if (device == null) {
                device = new DeviceInformationEntity();
                device.setUserId(userId);
                device.setMacAddress(info.getMac());
                // A new record starts unpaired, while a known one keeps its pair state.
                device.setHasPair(false);
            }
            device.setProductNo(productNo);
            device.setIsConnectDev(true);
            DbUtils.addDevice(device);
            // the settings row the device's settings are kept in once it reports them
            if (DbUtils.queryDeviceSetting(userId, info.getMac()) == null) {
                DeviceSettingEntity setting = new DeviceSettingEntity();
                setting.setUserId(userId);
                setting.setMacAddress(info.getMac());
                DbUtils.saveDevSetting(setting);
            }
            DeviceController.getInstance().changeDevice();
            IntentUtils.intoDeviceSetting(this, 0, productNo, info.getMac());
        }
        // the home screen rebuilds its device pages with the new device
        EventBus.getDefault().post(new DeviceOpChangeEvent(0, info.getMac()));
        // Closing the screen means Back does not return to the scan list.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan also when the user leaves without picking a device.
        DeviceController.getInstance().stopScan();
    }
}
