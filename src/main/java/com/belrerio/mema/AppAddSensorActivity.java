/*
 * Scans for Bluetooth LE fitness sensors, shows what it finds in a list and saves the ones the
 * user selects for the current user. onCreate loads the user's saved sensors into the adapter and
 * runs the permission check; onGetBleAndLocSuccess then leads to checkBleStatus, which either
 * starts a 30-second scan or asks for Bluetooth to be enabled. Scan results arrive as BleScanEvent
 * on the main thread, are classified by getDeviceType from their advertisement, and are added to
 * the adapter. Confirm writes each selected sensor to the database, posts an AppAddSensorEvent,
 * enqueues a background upload and finishes with RESULT_OK.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.clj.fastble.data.BleDevice;
import com.belrerio.mema.adapter.AppAddSensorAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SensorScanBean;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.sensor.JniBleController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.db.entity.SensorRadioEntity;
import com.belrerio.mema.eventbus.AppAddSensorEvent;
import com.belrerio.mema.eventbus.BleScanEvent;
import com.belrerio.mema.eventbus.BleStatusChaneEvent;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.work.SensorUploadWork;

import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One click listener serves the scan icon, the confirm button and the tip close icon, told apart
 * by view id in onClick.
 */
public class AppAddSensorActivity extends BaseActivity implements View.OnClickListener {

    // UI controls
    private RecyclerView rvSensor;
    private ImageView ivScan;
    private CommonTitleView ctvTitle;
    private LinearLayout viewBleClose;
    private TextView tvConfirm;
    private AppAddSensorAdapter mAddSensorAdapter;
    private ImageView ivClose;
    private LinearLayout viewTip;
    private LinearLayout viewTitle;

    // BLE management
    private JniBleController bleController;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts. Its result callback is empty, so Bluetooth state changes are handled in
     * bleStatusChaneEvent.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {

            });

    /**
     * The only task posted to it is the scan timeout, so removeCallbacksAndMessages(null) is used
     * to cancel that timeout.
     */
    private Handler handler;
    /**
     * Scan timeout: scanDevice posts it 30 s after each scan starts, and it stops the scan and the
     * icon animation.
     */
    private final Runnable runnable = this::stopScan;
    /**
     * Starts at 0, so the first scan click is always accepted. Example: with clicks at t, t+3000
     * ms and t+6000 ms, the second shows a toast and the third is accepted.
     */
    private long clickTime; // used for debounce

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_add_sensor);

        // Must run before the listener setup below, because the view fields stay null until
        // initView fills them.
        initView();
        bleController = JniBleController.getBleController();
        // Created on the main thread, so the timeout runnable runs there and can clear the view
        // animation.
        handler = new Handler();

        ctvTitle.setBackClick(this);
        ivScan.setOnClickListener(this);
        // The button stays hidden until the adapter callback reports at least one selected device.
        tvConfirm.setVisibility(View.INVISIBLE);
        tvConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // Query existing sensors from database
        List<SensorEntity> sensorEntityList = DbUtils.querySensorEntityList(getUserId_2());
        // Configure sensor list adapter
        mAddSensorAdapter = new AppAddSensorAdapter(this);
        mAddSensorAdapter.setSensorList(sensorEntityList);
        rvSensor.addItemDecoration(new ItemDecorationPowerful(DividerItemDecoration.VERTICAL, getResColor(R.color.transparent), dipToPx(8f)));
        rvSensor.setLayoutManager(new LinearLayoutManager(this));
        rvSensor.setAdapter(mAddSensorAdapter);
        // Called when the selection changes. Confirm is visible only while the selected count is
        // above zero.
        mAddSensorAdapter.setCallBack(() -> {
            if (mAddSensorAdapter.getSelectedDevice().size() == 0) {
                tvConfirm.setVisibility(View.INVISIBLE);
            } else {
                tvConfirm.setVisibility(View.VISIBLE);
            }
        });

        // Start scanning for sensors
        DeviceController.getInstance().stopScan();
        // The scan is started from onGetBleAndLocSuccess below, not here. The preceding stopScan
        // call ends any scan already running in the shared DeviceController.
        checkBleAndLocPer(true);

        // Keep the screen on if enabled
        if (DbUtils.queryWarningEntity(getUserId_2()).getBrightScreen() == 0) {
            // A brightScreen value of 0 clears keep-screen-on; any other value sets it for this
            // window.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setApplyStatusBars(viewTitle);
        setApplyNavigationBars();
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Bluetooth turned off
     */
    private void onBluetoothDisabled() {
        // Removes the listed results, cancels the scan and its timeout, and shows the
        // Bluetooth-off banner.
        mAddSensorAdapter.clearSensor();
        stopScan();
        viewBleClose.setVisibility(View.VISIBLE);
    }

    /**
     * Bluetooth turned on
     */
    private void onBluetoothEnabled() {
        // Goes through the permission check again, so a new scan starts through checkBleStatus and
        // is not resumed directly.
        checkBleAndLocPer(true);
    }

    @Override
    public void onGetBleAndLocSuccess() {
        checkBleStatus();
    }

    // Check Bluetooth status
    private void checkBleStatus() {
        // Clear devices
        mAddSensorAdapter.clearSensor();
        // The list is already cleared at this point. Stopping before scanning resets the animation
        // and the timeout, so repeated calls do not stack timers.
        if (isBlueEnable()) {
            viewBleClose.setVisibility(View.GONE);
            stopScan();
            scanDevice();
        } else {
            viewBleClose.setVisibility(View.VISIBLE);
            // Launching the enable request can throw if no activity handles the intent. Catching
            // it keeps the screen open with the banner shown.
            try {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                launcherBle.launch(enableBtIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scan for sensors
     */
    private void scanDevice() {
        // Spins the scan icon until stopScan clears the animation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        animation.setInterpolator(new LinearInterpolator());
        ivScan.startAnimation(animation);
        // Clears any earlier timeout so that every scan gets a full 30 s window. The app-side
        // timer and the controller's scan duration use the same 30000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 30000);
        DeviceController.getInstance().scanDevice(30000);
    }

    /**
     * Stop scanning
     */
    private void stopScan() {
        // A null check, since ivScan is only set by initView.
        if (ivScan != null) {
            try {
                ivScan.clearAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancels the pending timeout so it cannot fire after a manual stop or after onDestroy.
        handler.removeCallbacksAndMessages(null);
        DeviceController.getInstance().stopScan();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_scan) {
            // Rescans are limited to one every 5000 ms, measured from the last accepted click.
            if (System.currentTimeMillis() - clickTime < 5000) {
                showToast(R.string.click_too_busy);
            } else {
                clickTime = System.currentTimeMillis();
                // Clears old results and stops the current scan before the permission check starts
                // a new one.
                mAddSensorAdapter.clearSensor();
                stopScan();
                checkBleAndLocPer(true);
            }
        } else if (i == R.id.tv_confirm) {
            // Add sensor
            try {
                // Two guards: the base-class fast-click check, and isClick, which is set once and
                // never reset because the activity always finishes in the finally block.
                if (isFastClick()) {
                    return;
                }
                if (isClick) {
                    return;
                }
                isClick = true;

                List<SensorScanBean> sensorList = mAddSensorAdapter.getSelectedDevice();
                if (sensorList.size() > 0) {
                    for (SensorScanBean bean : sensorList) {
                        SensorEntity entity = new SensorEntity();
                        entity.setUserId(getUserId_2());
                        entity.setMacAddress(bean.getMacAddress());
                        entity.setSensorName(bean.getSensorName());
                        entity.setWheelValue(bean.getWheelValue());
                        entity.setSensorType(bean.getSensorType());
                        // Every newly saved sensor starts with the disconnected status.
                        entity.setConnectStatus(exerciseViewModel.SENSOR_STATUS_DISCONNECT);

                        // Known bike trainer names
                        List<SensorRadioEntity> sensorRadioEntityList = DbUtils.getAllSensorRadio();
                        // When no radio names are stored, built-in name matching is used instead.
                        // Any name containing "Trainer" counts, which also covers "Bike Trainer
                        // SP". Example: "Smart Trainer X" is flagged as a bike trainer and saved
                        // with wheel value 17000; "HRM Pro" is saved with its scanned wheel value.
                        if (sensorRadioEntityList == null || sensorRadioEntityList.size() == 0) {
                            if (bean.getSensorName() != null && (bean.getSensorName().contains("Bike Trainer SP") || bean.getSensorName().contains("Trainer"))) {
                                entity.setIsBikeTrainer(true);
                                entity.setWheelValue(17000);
                                DbUtils.addSensorEntity(entity);
                                DbUtils.updateSensorWheel(getUserId_2(), bean.getMacAddress(), 17000, exerciseViewModel.SENSOR_STATUS_DISCONNECT);
                            } else {
                                entity.setWheelValue(bean.getWheelValue());
                                DbUtils.addSensorEntity(entity);
                            }
                        } else {
                            boolean isTrainer = false;
                            for (SensorRadioEntity radioEntity : sensorRadioEntityList) {
                                // Case-sensitive substring match against each stored radio name.
                                // The first match decides and ends the search.
                                if (bean.getSensorName() != null && bean.getSensorName().contains(radioEntity.getRadioName())) {
                                    isTrainer = true;
                                    break;
                                }
                            }
                            // For trainers, the wheel value 17000 is written both on the entity
                            // before insert and again through updateSensorWheel for the same user
                            // and MAC.
                            if (isTrainer) {
                                entity.setIsBikeTrainer(true);
                                entity.setWheelValue(17000);
                                DbUtils.addSensorEntity(entity);
                                DbUtils.updateSensorWheel(getUserId_2(), bean.getMacAddress(), 17000, exerciseViewModel.SENSOR_STATUS_DISCONNECT);
                            } else {
                                entity.setWheelValue(bean.getWheelValue());
                                DbUtils.addSensorEntity(entity);
                            }
                        }
                        // Notify that the sensor was added
                        AppAddSensorEvent appAddSensorEvent = new AppAddSensorEvent();
                        // The event carries only the sensor's MAC address.
                        appAddSensorEvent.setMac(bean.getMacAddress());
                        EventBus.getDefault().post(appAddSensorEvent);
                        // Batch upload new sensors in async worker
                        uploadSensorWork(sensorList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In the finally block, so the screen always closes with RESULT_OK, even when
                // saving threw an exception.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } else if (i == R.id.iv_close) {
            viewTip.setVisibility(View.GONE);
        }
    }

    // Batch upload devices in async worker
    private void uploadSensorWork(List<SensorScanBean> deviceList) {
        // The upload is deferred until the device has a connected network.
        Constraints constraint = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Parallel arrays: index i in address, name and type all describe deviceList.get(i). Boxed
        // Integer[] is used because Data.Builder.put accepts arrays of boxed types.
        String[] address = new String[deviceList.size()];
        String[] name = new String[deviceList.size()];
        Integer[] type = new Integer[deviceList.size()];
        for (int index = 0; index < deviceList.size(); index++) {
            SensorScanBean entity = deviceList.get(index);
            address[index] = entity.getMacAddress();
            name[index] = entity.getSensorName();
            type[index] = entity.getSensorType();
        }

        // SensorUploadWork must read these keys under exactly these names, together with the
        // session string.
        Data data = new Data.Builder()
                .put("data_address", address)
                .put("data_name", name)
                .put("data_type", type)
                .putString("session_flag", getSession())
                .build();

        OneTimeWorkRequest oneWork = new OneTimeWorkRequest.Builder(SensorUploadWork.class)
                .setConstraints(constraint)
                .setInputData(data)
                .build();

        WorkManager instance = WorkManager.getInstance(this);
        // WorkManager runs the request independently of this activity, so the upload can complete
        // after finish().
        instance.enqueue(oneWork);
    }

    /**
     * Returns -1 when no recognised service UUID is advertised or parsing throws. Heart rate
     * returns 0 and ends the search at once. Cycling power sets 4. Speed and cadence maps the
     * appearance value to 1, 2 or 3 unless 4 is already set. Order matters: UUIDs listed as [1816,
     * 1818] give 1 from appearance 0, then 4 overwrites it; [1818, 1816] keeps 4.
     */
    private int getDeviceType(BleDevice device) {
        int result = -1;
        try {
            Class<?> mScanRecord = Class.forName("android.bluetooth.le.ScanRecord");
            Method parseFromBytes = mScanRecord.getDeclaredMethod("parseFromBytes", byte[].class);
            // parseFromBytes is called by reflection. Because the method is static, the receiver
            // passed to invoke is ignored.
            Object o = parseFromBytes.invoke(mScanRecord, new Object[]{device.getScanRecord()});

            List<ParcelUuid> serviceUuids = ((ScanRecord) o).getServiceUuids();

            // getServiceUuids returns null when the record lists no service UUIDs.
            if (serviceUuids != null && serviceUuids.size() > 0) {
                for (ParcelUuid parcelUuid : serviceUuids) {
                    // Heart rate service
                    if ("0000180D-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(parcelUuid.getUuid().toString())) {
                        result = 0;
                        break;
                    }

                    // Cycling power service
                    if ("00001818-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(
                            parcelUuid.getUuid().toString())) {
                        result = 4;
                    }

                    // Cycling speed and cadence service, refined by the advertised appearance
                    if ("00001816-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(parcelUuid.getUuid().toString())) {
                        if (result != 4) {
                            int appearance = getAppearance(device.getScanRecord());
                            switch (appearance) {
                                case 0:
                                case 1157:
                                    result = 1;
                                    break;
                                case 1154:
                                    result = 3;
                                    break;
                                case 1155:
                                    result = 2;
                                    break;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Walks the advertisement's structures, each made of a length byte and a type byte followed by
     * data; the length counts the type byte plus the data. Returns 0 for a null record or when no
     * appearance structure is found. Example: bytes 03 19 84 04 give (0x04 << 8) + 0x84 = 1156.
     */
    private int getAppearance(byte[] scanRecord) {
        int result = 0;
        if (scanRecord == null) {
            return result;
        }
        int pos = 0;  //cursor
        int count = 0; //number of fields visited
        int length = scanRecord.length;
        loop:
        while (count < length) {
            count++;
            //Byte size of length field
            int field_length = scanRecord[pos++];

            if (field_length == 0) {
                break ;
            }//No more fields

            //Type field
            switch (scanRecord[pos]) {
                case 0x19://Appearance, followed by 2 bytes little-endian
                    // Masking with 0xff stops the signed bytes from sign-extending before they are
                    // combined.
                    result = ((scanRecord[pos + 2] & 0xff) << 8) + (scanRecord[pos + 1] & 0xff);
                    break loop;
                default:
                    break;
            }
            //Point cursor to the next field
            pos += field_length;
        }
        return result;
    }

    private void initView() {
        ivScan = findViewById(R.id.iv_scan);
        rvSensor = findViewById(R.id.rv_sensor);
        ctvTitle = findViewById(R.id.ctv_title);
        viewBleClose = findViewById(R.id.view_ble_close);
        tvConfirm = findViewById(R.id.tv_confirm);
        ivClose = findViewById(R.id.iv_close);
        viewTip = findViewById(R.id.view_tip);
        viewTitle = findViewById(R.id.view_title);
    }

    /**
     * Set when a confirm click is accepted, which blocks a second save while the activity is
     * finishing.
     */
    boolean isClick = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleScanEvent(BleScanEvent event) {
        if (event == null) {
            return;
        }
        BleDevice bleDevice = event.getBleDevice();
        if (bleDevice == null) {
            return;
        }
        int deviceType = getDeviceType(bleDevice);
        if (deviceType != -1) {
            SensorScanBean sensor = new SensorScanBean();
            if (deviceType == 3 ||
                    deviceType == 1) {
                sensor.setWheelValue(205000);
            } else {
                sensor.setWheelValue(-1);
            }
            sensor.setIsCheck(0);
            sensor.setMacAddress(bleDevice.getMac());
            sensor.setSensorName(bleDevice.getName());
            sensor.setSensorType(deviceType);
            mAddSensorAdapter.addSensor(sensor);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatusChaneEvent(BleStatusChaneEvent event) {
        if (isBlueEnable()) {
            onBluetoothEnabled();
        } else {
            onBluetoothDisabled();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the scan so the shared controller does not keep scanning after the screen is gone,
        // and unregisters so EventBus drops its reference to this activity.
        super.onDestroy();
        stopScan();
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
