/*
 * Shows the detail screen for one stored sensor, picked by the "sensorId" intent extra. It loads
 * the SensorEntity through DbUtils, chooses which metric rows to show from its sensor type, and
 * fills them with the live readings, battery level and signal strength held by exerciseViewModel.
 * updateUi is the single redraw routine; it runs once in onCreate and again on every
 * AppSensorChangeEvent, after the entity is re-read from the database. Changing the wheel value
 * saves it and broadcasts an AppChangeWheelEvent, and deleting broadcasts an AppDelSensorEvent. An
 * edited name is written back only in onDestroy, which then posts an AppSensorChangeEvent for
 * other subscribers.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.eventbus.AppChangeWheelEvent;
import com.belrerio.mema.eventbus.AppDelSensorEvent;
import com.belrerio.mema.eventbus.AppSensorChangeEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles the wheel row, delete button, edit icon and ride shortcut, telling them
 * apart by view id.
 */
public class AppSensorDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Copied from the "isInEx" extra (false when absent) and read only in onCreate, where true
     * hides the ride shortcut.
     */
    private boolean isInEx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run right after setContentView and before any view field is used: without
        // the inflated layout every lookup returns null, and the setBackClick call below would
        // throw.
        setContentView(R.layout.activity_app_sensor_detail);
        initView();
        ctvTitle.setBackClick(this);
        // A missing extra leaves sensorId at -1. Every later use of sensorEntity checks for null,
        // so an unknown id shows an empty screen instead of crashing.
        sensorId = getIntent().getLongExtra("sensorId", -1);
        isInEx = getIntent().getBooleanExtra("isInEx", false);
        sensorEntity = DbUtils.querySensorEntity(sensorId);
        // The name is filled only here and never in updateUi, so refreshes triggered by events do
        // not overwrite text the user is editing.
        if (sensorEntity != null) {
            etName.setText(sensorEntity.getSensorName());
        }
        updateUi();

        // A brightScreen value of 0 clears the keep-screen-on flag, and any other value sets it,
        // for as long as this window is shown.
        if (DbUtils.queryWarningEntity(getUserId_2()).getBrightScreen() == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // INVISIBLE hides the ride shortcut but keeps its space, so the layout does not shift
        // between the two modes.
        if (isInEx) {
            viewRide.setVisibility(View.INVISIBLE);
        } else {
            viewRide.setVisibility(View.VISIBLE);
        }
        // The name field starts read-only. Only the edit icon enables it, and the text is saved in
        // onDestroy.
        etName.setEnabled(false);
        ivEdit.setOnClickListener(this);
        viewRide.setOnClickListener(this);
        llWheel.setOnClickListener(this);
        tvDeleteDevice.setOnClickListener(this);
        setApplyNavigationBars();
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when it is missing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The cached database row for sensorId. It is replaced on each AppSensorChangeEvent and may be
     * null if the row is missing.
     */
    private SensorEntity sensorEntity;
    /**
     * Kept so appSensorChangeEvent can re-query the same row later.
     */
    private long sensorId;
    private LinearLayout llWheel, llSpeed, llPower, llCadence, llHeartRate;
    private TextView tvSpeed, tvPower, tvCadence, tvHeartRate, tvWheel, tvSpeedUnit;
    private ImageView ivSensor, ivConnected;
    private TextView tvSensorState, tvBattery;
    private TextView tvDeleteDevice;

    /**
     * Divider views that pair with the metric rows; each branch of updateUi always sets a row and
     * its divider to the same visibility.
     */
    private TextView tvLineWheel, tvLineSpeed, tvLinePower, tvLineCadence, tvLineHearRate;
    private EditText etName;
    private ImageView ivEdit;
    private CommonTitleView ctvTitle;
    private LinearLayout viewRide;


    /**
     * Redraws in three passes: the first switch sets the title and row visibility from the sensor
     * type, the second fills readings and the connection icon, and the last pass picks the
     * signal-strength icon. A type matching no case (for example 6) falls through both switches
     * and keeps whatever the views showed before.
     */
    private void updateUi() {
        if (sensorEntity != null) {
            switch (sensorEntity.getSensorType()) {
                case 0: // heart rate
                    ctvTitle.changeTitle(getResString(R.string.heart_rate));
                    llWheel.setVisibility(View.GONE);
                    tvLineWheel.setVisibility(View.GONE);
                    llSpeed.setVisibility(View.GONE);
                    tvLineSpeed.setVisibility(View.GONE);
                    llPower.setVisibility(View.GONE);
                    tvLinePower.setVisibility(View.GONE);
                    llCadence.setVisibility(View.GONE);
                    tvLineCadence.setVisibility(View.GONE);
                    llHeartRate.setVisibility(View.VISIBLE);
                    tvLineHearRate.setVisibility(View.VISIBLE);
                    break;
                case 1: // speed and cadence
                    ctvTitle.changeTitle(getResString(R.string.speed) + getResString(R.string.sensor_connection_symbol) + getResString(R.string.cadence));
                    llWheel.setVisibility(View.VISIBLE);
                    tvLineWheel.setVisibility(View.VISIBLE);
                    llSpeed.setVisibility(View.VISIBLE);
                    tvLineSpeed.setVisibility(View.VISIBLE);
                    llPower.setVisibility(View.GONE);
                    tvLinePower.setVisibility(View.GONE);
                    llCadence.setVisibility(View.VISIBLE);
                    tvLineCadence.setVisibility(View.VISIBLE);
                    llHeartRate.setVisibility(View.GONE);
                    tvLineHearRate.setVisibility(View.GONE);

                    // Casting before dividing keeps the fraction: a stored wheel value of 2105
                    // becomes 21.05f, not 21. The converted value and its unit are joined into one
                    // string, such as the value followed directly by its unit.
                    UnitBean wheelUnitVg = UnitConversionUtil.wheelSetting((float) sensorEntity.getWheelValue()/100);
                    String wheelValue = wheelUnitVg.getValue() + wheelUnitVg.getUnit();
                    tvWheel.setText(wheelValue);

                    break;
                case 3: // speed
                    ctvTitle.changeTitle(getResString(R.string.speed));

                    llWheel.setVisibility(View.VISIBLE);
                    tvLineWheel.setVisibility(View.VISIBLE);
                    llSpeed.setVisibility(View.VISIBLE);
                    tvLineSpeed.setVisibility(View.VISIBLE);
                    llPower.setVisibility(View.GONE);
                    tvLinePower.setVisibility(View.GONE);
                    llCadence.setVisibility(View.GONE);
                    tvLineCadence.setVisibility(View.GONE);
                    llHeartRate.setVisibility(View.GONE);
                    tvLineHearRate.setVisibility(View.GONE);
                    UnitBean wheelUnitSpeed = UnitConversionUtil.wheelSetting((float) sensorEntity.getWheelValue()/100);
                    String wheelValueSpeed = wheelUnitSpeed.getValue() + wheelUnitSpeed.getUnit();
                    tvWheel.setText(wheelValueSpeed);
                    break;
                case 4: // power or bike trainer

                    // A plain power meter shows only the power row. A bike trainer goes to the
                    // else branch, where speed rows depend on other connected sensors.
                    if (!sensorEntity.getIsBikeTrainer()) {
                        ctvTitle.changeTitle(getResString(R.string.power));
                        llWheel.setVisibility(View.GONE);
                        tvLineWheel.setVisibility(View.GONE);
                        llSpeed.setVisibility(View.GONE);
                        tvLineSpeed.setVisibility(View.GONE);
                        llPower.setVisibility(View.VISIBLE);
                        tvLinePower.setVisibility(View.VISIBLE);
                        llCadence.setVisibility(View.GONE);
                        tvLineCadence.setVisibility(View.GONE);
                        llHeartRate.setVisibility(View.GONE);
                        tvLineHearRate.setVisibility(View.GONE);
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.bike));
                        // connected speed / speed-cadence sensors take over speed display
                        List<SensorEntity> speedEntities = DbUtils.queryByTypeAndState(getUserId_2(), 3, 1);
                        List<SensorEntity> speedCadenceEntities = DbUtils.queryByTypeAndState(getUserId_2(), 1, 1);
                        if ((speedEntities != null && speedEntities.size() > 0) || (speedCadenceEntities != null && speedCadenceEntities.size() > 0)) {
                            llWheel.setVisibility(View.GONE);
                            tvLineWheel.setVisibility(View.GONE);
                            llSpeed.setVisibility(View.GONE);
                            tvLineSpeed.setVisibility(View.GONE);
                            llPower.setVisibility(View.VISIBLE);
                            tvLinePower.setVisibility(View.VISIBLE);
                            llCadence.setVisibility(View.GONE);
                            tvLineCadence.setVisibility(View.GONE);
                            llHeartRate.setVisibility(View.GONE);
                            tvLineHearRate.setVisibility(View.GONE);
                        } else {
                            llWheel.setVisibility(View.VISIBLE);
                            tvLineWheel.setVisibility(View.VISIBLE);
                            llSpeed.setVisibility(View.VISIBLE);
                            tvLineSpeed.setVisibility(View.VISIBLE);
                            llPower.setVisibility(View.VISIBLE);
                            tvLinePower.setVisibility(View.VISIBLE);
                            llCadence.setVisibility(View.GONE);
                            tvLineCadence.setVisibility(View.GONE);
                            llHeartRate.setVisibility(View.GONE);
                            tvLineHearRate.setVisibility(View.GONE);
                            UnitBean wheelUnitPower = UnitConversionUtil.wheelSetting((float) sensorEntity.getWheelValue()/100);
                            String wheelValuePower = wheelUnitPower.getValue() + wheelUnitPower.getUnit();
                            tvWheel.setText(wheelValuePower);
                        }
                    }
                    break;
                case 5: // tail light
                    ctvTitle.changeTitle(getResString(R.string.taillight));
                    llWheel.setVisibility(View.GONE);
                    tvLineWheel.setVisibility(View.GONE);
                    llSpeed.setVisibility(View.GONE);
                    tvLineSpeed.setVisibility(View.GONE);
                    llPower.setVisibility(View.GONE);
                    tvLinePower.setVisibility(View.GONE);
                    llCadence.setVisibility(View.GONE);
                    tvLineCadence.setVisibility(View.GONE);
                    llHeartRate.setVisibility(View.GONE);
                    tvLineHearRate.setVisibility(View.GONE);
                    break;
                case 2: // cadence
                    ctvTitle.changeTitle(getResString(R.string.cadence));

                    llWheel.setVisibility(View.GONE);
                    tvLineWheel.setVisibility(View.GONE);
                    llSpeed.setVisibility(View.GONE);
                    tvLineSpeed.setVisibility(View.GONE);
                    llPower.setVisibility(View.GONE);
                    tvLinePower.setVisibility(View.GONE);
                    llCadence.setVisibility(View.VISIBLE);
                    tvLineCadence.setVisibility(View.VISIBLE);
                    llHeartRate.setVisibility(View.GONE);
                    tvLineHearRate.setVisibility(View.GONE);
                    UnitBean wheelUnitCadence = UnitConversionUtil.wheelSetting((float) sensorEntity.getWheelValue()/100);
                    String wheelValueCadence = wheelUnitCadence.getValue() + wheelUnitCadence.getUnit();
                    tvWheel.setText(wheelValueCadence);
                    break;
            }
        }

        if (sensorEntity != null) {
            // Battery levels are keyed by MAC address. A stored 87 shows as "87%", and a missing
            // entry shows "--".
            Integer batteryInt = exerciseViewModel.batteryMap.get(sensorEntity.getMacAddress());
            if (batteryInt == null) {
                tvBattery.setText("--");
            } else {
                tvBattery.setText(batteryInt + "%");
            }
            switch (sensorEntity.getSensorType()) {
                case 0:
                    // The sensor counts as connected only when its status equals
                    // SENSOR_STATUS_CONNECT and isBlueEnable is true. If either fails, the off
                    // icon and a zero reading are shown, whatever the live value is.
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.ic_sensor_hrm_big_on);
                        tvSensorState.setText(R.string.connected);
                        // A live reading of 65535 is never shown as a number here; the field shows
                        // "0" instead.
                        if (exerciseViewModel.mRealtimeBean.getHrm() != 65535) {
                            tvHeartRate.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getHrm()));
                        } else {
                            tvHeartRate.setText("0");
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.ic_sensor_hrm_big_off);
                        tvSensorState.setText(R.string.not_connected);
                        tvHeartRate.setText("0");
                    }
                    break;
                case 1:
                    // Converted before the connection check so the unit label can be set on every
                    // branch, even when the value shows "--". The raw speed is divided by 10f, so
                    // a raw 253 is passed in as 25.3.
                    UnitBean speed = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.ic_sensor_sc_big_on);
                        tvSensorState.setText(R.string.connected);
                        // A raw speed of 65535 shows "--" but still shows the unit from the same
                        // conversion.
                        if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                            tvSpeed.setText(speed.getValue());
                            tvSpeedUnit.setText(speed.getUnit());
                        } else {
                            tvSpeed.setText("--");
                            tvSpeedUnit.setText(speed.getUnit());
                        }
                        if (exerciseViewModel.mRealtimeBean.getCadence() != 65535) {
                            tvCadence.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getCadence()));
                        } else {
                            tvCadence.setText("0");
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.ic_sensor_sc_big_off);
                        tvSensorState.setText(R.string.not_connected);
                        tvSpeed.setText("--");
                        tvSpeedUnit.setText(speed.getUnit());
                        tvCadence.setText("0");
                    }
                    break;
                case 3:
                    UnitBean speedSpeed = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.ic_sensor_speed_big_on);
                        tvSensorState.setText(R.string.connected);
                        if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                            tvSpeed.setText(speedSpeed.getValue());
                            tvSpeedUnit.setText(speedSpeed.getUnit());
                        } else {
                            tvSpeed.setText("--");
                            tvSpeedUnit.setText(speedSpeed.getUnit());
                        }

                    } else {
                        ivSensor.setImageResource(R.drawable.ic_sensor_speed_big_off);
                        tvSensorState.setText(R.string.not_connected);
                        tvSpeed.setText("--");
                        tvSpeedUnit.setText(speedSpeed.getUnit());
                    }
                    break;
                case 4:
                    // Power is shown only when exerciseViewModel.hasPower is set and the reading
                    // is not 65535; otherwise the field shows "0".
                    if (exerciseViewModel.hasPower) {
                        if (exerciseViewModel.mRealtimeBean.getPower() != 65535) {
                            tvPower.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getPower()));
                        } else {
                            tvPower.setText("0");
                        }
                    } else {
                        tvPower.setText("0");
                    }
                    // For type 4 the speed text is filled on every redraw, whether the speed row
                    // was made visible or hidden in the first switch.
                    UnitBean speedUnit = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10f);
                    if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                        tvSpeed.setText(speedUnit.getValue());
                        tvSpeedUnit.setText(speedUnit.getUnit());
                    } else {
                        tvSpeed.setText("--");
                        tvSpeedUnit.setText(speedUnit.getUnit());
                    }

                    // When disconnected, the power text is reset to "0", overriding the value
                    // written above. Trainers and plain power meters differ only in their icon
                    // pair.
                    if (sensorEntity.getIsBikeTrainer()) {
                        if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                            ivSensor.setImageResource(R.drawable.ic_sensor_bike_traniner_big_on);
                            tvSensorState.setText(R.string.connected);
                        } else {
                            ivSensor.setImageResource(R.drawable.ic_sensor_bike_trainer_big_off);
                            tvSensorState.setText(R.string.not_connected);
                            tvPower.setText("0");
                        }
                    } else {
                        if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                            ivSensor.setImageResource(R.drawable.ic_sensor_power_big_on);
                            tvSensorState.setText(R.string.connected);
                        } else {
                            ivSensor.setImageResource(R.drawable.ic_sensor_power_big_off);
                            tvSensorState.setText(R.string.not_connected);
                            tvPower.setText("0");
                        }
                    }
                    break;
                case 5:
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.sensor_taillight_on);
                        tvSensorState.setText(R.string.connected);
                    } else {
                        ivSensor.setImageResource(R.drawable.sensor_taillight);
                        tvSensorState.setText(R.string.not_connected);
                    }
                    break;
                case 2:
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.ic_sensor_cadence_big_on);
                        tvSensorState.setText(R.string.connected);
                        if (exerciseViewModel.mRealtimeBean.getCadence() != 65535) {
                            tvCadence.setText(String.valueOf(exerciseViewModel.mRealtimeBean.getCadence()));
                        } else {
                            tvCadence.setText("0");
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.ic_sensor_cadence_big_off);
                        tvSensorState.setText(R.string.not_connected);
                        tvCadence.setText("0");
                    }
                    break;
            }
        }


        // Real signal bars appear only when the entity exists, Bluetooth is enabled, the sensor is
        // connected and an RSSI is stored for its MAC. Every other case shows signal0.
        if (sensorEntity != null) {
            if (isBlueEnable()) {
                if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                    Integer rssi = exerciseViewModel.rssiMap.get(sensorEntity.getMacAddress());
                    if (rssi != null) {
                        // The thresholds are strict: -55 fails > -40 but passes > -60, giving
                        // signal3, and exactly -100 fails > -100, giving signal0.
                        if (rssi > -40) {
                            ivConnected.setImageResource(R.drawable.icon_ride_signal4);
                        } else if (rssi > -60) {
                            ivConnected.setImageResource(R.drawable.icon_ride_signal3);
                        } else if (rssi > -80) {
                            ivConnected.setImageResource(R.drawable.icon_ride_signal2);
                        } else if (rssi > -100) {
                            ivConnected.setImageResource(R.drawable.icon_ride_signal1);
                        } else {
                            ivConnected.setImageResource(R.drawable.icon_ride_signal0);
                        }
                    } else {
                        ivConnected.setImageResource(R.drawable.icon_ride_signal0);
                    }
                } else {
                    ivConnected.setImageResource(R.drawable.icon_ride_signal0);
                }
            } else {
                ivConnected.setImageResource(R.drawable.icon_ride_signal0);
            }
        } else {
            ivConnected.setImageResource(R.drawable.icon_ride_signal0);
        }
    }


    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. Only RESULT_OK with non-null data is handled, and
     * a missing "wheel" extra yields 0. The entity is assumed non-null because onClick launches
     * only after checking it.
     */
    private final ActivityResultLauncher<Intent> launcherWheel = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                int wheelValue = data.getIntExtra("wheel", 0);

                // The new value is saved, then broadcast with the MAC, wheel and sensor type so
                // other subscribers can apply it. Afterwards only the wheel text is redrawn, not
                // the whole screen.
                sensorEntity.setWheelValue(wheelValue);
                DbUtils.updateSensor(sensorEntity);
                AppChangeWheelEvent event = new AppChangeWheelEvent();
                event.setMac(sensorEntity.getMacAddress());
                event.setWheel(wheelValue);
                event.setType(sensorEntity.getSensorType());
                EventBus.getDefault().post(event);

                UnitBean wheelUnitCadence =UnitConversionUtil.wheelSetting((float) sensorEntity.getWheelValue()/100);
                String wheelValueCadence = wheelUnitCadence.getValue() + wheelUnitCadence.getUnit();
                tvWheel.setText(wheelValueCadence);

            }
        }
    });

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.ll_wheel){
            // The click is ignored when there is no entity or when isFastClick reports true, so
            // repeated taps cannot launch the picker twice.
            if (sensorEntity == null || isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, WheelValueActivity.class);
            // Passes the current stored value so the picker can start from it. The reply comes
            // back through launcherWheel.
            intent.putExtra("wheel", sensorEntity.getWheelValue());

            launcherWheel.launch(intent);
        }else if(id== R.id.tv_delete_device){
            if (sensorEntity != null) {
                // The row is deleted by MAC and the deletion is broadcast with MAC and type.
                // finish runs even when the entity is null, so the button always leaves the
                // screen.
                DbUtils.delSensor(sensorEntity.getMacAddress());
                AppDelSensorEvent event = new AppDelSensorEvent();
                event.setMac(sensorEntity.getMacAddress());
                event.setType(sensorEntity.getSensorType());
                EventBus.getDefault().post(event);
            }
            finish();
        }else if(id== R.id.iv_edit){
            // Enables the field, moves the cursor to the end of the current text, then opens the
            // keyboard.
            etName.setEnabled(true);
            etName.setSelection(etName.getText().toString().length());
            showSoftInput(etName);
        }else if(id== R.id.view_ride){
            // The same fast-click guard as the wheel row, so SensorHomeActivity is not started
            // twice.
            if (isFastClick()) {
                return;
            }
            startActivity(new Intent(this, SensorHomeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The trimmed name is saved only if it is non-empty; clearing the field keeps the stored
        // name.
        if (sensorEntity != null) {
            String newName = etName.getText().toString().trim();
            if (!TextUtils.isEmpty(newName)) {
                sensorEntity.setSensorName(newName);
                DbUtils.updateSensor(sensorEntity);
            }
        }
        // Unregistering before the post means this instance does not receive its own
        // AppSensorChangeEvent. Other subscribers get it and can reload the sensor, including its
        // new name.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        EventBus.getDefault().post(new AppSensorChangeEvent());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, including one on the name field, first hides the keyboard and then
        // dispatches normally, so the result of dispatch is unchanged.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on the main thread, so updateUi can touch views directly. The row is re-read by
     * sensorId; if it is gone, sensorEntity becomes null and only the empty signal icon is drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appSensorChangeEvent(AppSensorChangeEvent event) {
        sensorEntity = DbUtils.querySensorEntity(sensorId);
        updateUi();
    }

    private void initView() {
        // Each lookup is cast to a concrete widget type, so every id must exist in
        // activity_app_sensor_detail with that type. Otherwise a field stays null or the cast
        // throws.
        ivSensor = (ImageView) findViewById(R.id.iv_sensor);
        tvSensorState = (TextView) findViewById(R.id.tv_sensor_state);
        tvBattery = (TextView) findViewById(R.id.tv_battery);
        etName = (EditText) findViewById(R.id.et_name);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvPower = (TextView) findViewById(R.id.tv_power);
        tvCadence = (TextView) findViewById(R.id.tv_cadence);
        tvDeleteDevice = (TextView) findViewById(R.id.tv_delete_device);
        llSpeed = (LinearLayout) findViewById(R.id.ll_speed);
        llPower = (LinearLayout) findViewById(R.id.ll_power);
        llCadence = (LinearLayout) findViewById(R.id.ll_cadence);
        llHeartRate = (LinearLayout) findViewById(R.id.ll_heart_rate);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        tvLineWheel = (TextView) findViewById(R.id.tv_line_wheel);
        tvLinePower = (TextView) findViewById(R.id.tv_line_power);
        tvLineCadence = (TextView) findViewById(R.id.tv_line_cadence);
        tvLineHearRate = (TextView) findViewById(R.id.tv_line_hear_rate);
        tvLineSpeed = (TextView) findViewById(R.id.tv_line_speed);
        llWheel = (LinearLayout) findViewById(R.id.ll_wheel);
        tvWheel = (TextView) findViewById(R.id.tv_wheel);
        ivConnected = (ImageView) findViewById(R.id.iv_connected);
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvSpeedUnit = (TextView) findViewById(R.id.tv_speed_unit);
        ivEdit = (ImageView) findViewById(R.id.iv_edit);
        viewRide = (LinearLayout) findViewById(R.id.view_ride);
    }
}
