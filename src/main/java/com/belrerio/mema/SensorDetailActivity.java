/*
 * Shows one stored sensor record, chosen by the "sensorId" intent extra, and lets the user rename
 * it, change its wheel value or delete it. onCreate loads the entity through DbUtils, fills the
 * name field once and calls updateUi. updateUi rebuilds the title, visible rows, live readings,
 * battery and signal icon from that entity and from the inherited exerciseViewModel, and runs
 * again on each AppSensorChangeEvent received on the main thread. A wheel edit comes back through
 * launcherWheel and is saved, broadcast as AppChangeWheelEvent and redrawn. Delete removes the
 * record, posts AppDelSensorEvent and closes. onDestroy writes the typed name back and posts
 * AppSensorChangeEvent for other subscribers.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * Implementing OnClickListener lets one onClick serve the wheel row and the delete button; onClick
 * acts on those two view ids only, so a click from any other view does nothing in it.
 */
public class SensorDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references are bound once in initView, so initView must run before anything that
     * touches them, updateUi included.
     */
    private ImageView ivSensor;
    private TextView tvSensorType;
    private TextView tvSensorState;
    private TextView tvBattery;
    private EditText etName;
    private TextView tvSpeed;
    private TextView tvPower;
    private TextView tvCadence;
    private TextView tvDeleteDevice;
    private CommonTitleView ctvTitle;
    private TextView tvSymbol;
    private ImageView ivItem2;
    private TextView tvTypeItem2;
    private LinearLayout llSpeed;
    private LinearLayout llPower;
    private LinearLayout llCadence;
    private LinearLayout llHeartRate;
    private TextView tvHeartRate;
    /**
     * Each tvLine* view is paired with the row of the same name, and updateUi always gives a row
     * and its line the same visibility.
     */
    private TextView tvLineWheel;
    private TextView tvLinePower;
    private TextView tvLineCadence;
    private TextView tvLineHearRate;
    private TextView tvLineSpeed;
    private LinearLayout llWheel;
    private TextView tvWheel;
    private ImageView ivConnected;

    /**
     * The record shown on this screen. updateUi and onDestroy allow it to be null, but onClick and
     * the wheel result callback call its getters directly, so they require a loaded record.
     */
    private SensorEntity sensorEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initView, otherwise every findViewById would return
        // null.
        setContentView(R.layout.activity_sensor_detail);
        initView();

        ctvTitle.setBackClick(this);

        llWheel.setOnClickListener(this);
        tvDeleteDevice.setOnClickListener(this);


        // When the extra is absent, -1 is passed as the id to look up.
        sensorEntity = DbUtils.querySensorEntity(getIntent().getLongExtra("sensorId", -1));
        // The name is written into the field only here; updateUi never touches etName, so what the
        // user types survives later refreshes.
        if (sensorEntity != null) {
            etName.setText(sensorEntity.getSensorName());
        }
        updateUi();

        //设置屏幕常亮
        if (DbUtils.queryWarningEntity(getUserId_2()).getBrightScreen() == 0) {
            // A brightScreen value of 0 clears keep-screen-on; any other value sets it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Binds every view field from activity_sensor_detail; if an id were missing from that layout
     * the field would stay null and the first setter call on it would throw.
     */
    private void initView() {
        ivSensor = (ImageView) findViewById(R.id.iv_sensor);
        tvSensorType = (TextView) findViewById(R.id.tv_sensor_type);
        tvSensorState = (TextView) findViewById(R.id.tv_sensor_state);
        tvBattery = (TextView) findViewById(R.id.tv_battery);
        etName = (EditText) findViewById(R.id.et_name);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvPower = (TextView) findViewById(R.id.tv_power);
        tvCadence = (TextView) findViewById(R.id.tv_cadence);
        tvDeleteDevice = (TextView) findViewById(R.id.tv_delete_device);
        tvSymbol = (TextView) findViewById(R.id.tv_symbol);
        ivItem2 = (ImageView) findViewById(R.id.iv_item2);
        tvTypeItem2 = (TextView) findViewById(R.id.tv_type_item2);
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
    }


    /**
     * Works in three passes over the same entity: the first switch picks title and visible rows by
     * sensor type, the second fills icons, connection text and readings, the last maps RSSI to a
     * signal icon. Types 0 to 5 are handled (heart rate, speed plus cadence, cadence, speed, power
     * or bike trainer, taillight, judging by the strings used); any other type leaves those views
     * as they were. Each handled case sets the visibility of every row, so calling it again after
     * a type change leaves no stale rows.
     */
    private void updateUi() {
        if (sensorEntity != null) {
            switch (sensorEntity.getSensorType()) {
                case 1://速度踏频两合一
                    ctvTitle.changeTitle(getResString(R.string.speed) + getResString(R.string.sensor_connection_symbol) + getResString(R.string.cadence));
                    tvSensorType.setText(getResString(R.string.speed));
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
                    // The stored wheel value is divided by 100 before formatting, for example 2096
                    // becomes 20.96F; the returned UnitBean supplies the value and unit text.
                    UnitBean wheel = UnitConversionUtil.wheelSetting(sensorEntity.getWheelValue() / 100.0F);
                    tvWheel.setText(wheel.getValue() + wheel.getUnit());
                    break;
                // Heart rate shows only the heart rate row and its line.
                case 0:
                    ctvTitle.changeTitle(getResString(R.string.heart_rate));
                    tvSensorType.setText(R.string.heart_rate);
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
                case 2:
                    ctvTitle.changeTitle(getResString(R.string.cadence));
                    tvSensorType.setText(R.string.cadence);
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
                    // The wheel text is filled for a cadence sensor as well, even though the wheel
                    // row is hidden in this case.
                    UnitBean wheel1 = UnitConversionUtil.wheelSetting(sensorEntity.getWheelValue() / 100.0F);
                    tvWheel.setText(wheel1.getValue() + wheel1.getUnit());
                    break;
                case 3:
                    ctvTitle.changeTitle(getResString(R.string.speed));
                    tvSensorType.setText(R.string.speed);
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
                    UnitBean wheel2 = UnitConversionUtil.wheelSetting(sensorEntity.getWheelValue() / 100.0F);
                    tvWheel.setText(wheel2.getValue() + wheel2.getUnit());
                    break;
                case 4:
                    // A bike trainer checks the user's type 3 and type 1 sensors with state 1. If
                    // either list has at least one entry, for example one speed sensor, only the
                    // power row is shown; if both are null or empty, wheel, speed and power rows
                    // are shown and the wheel text is filled.
                    if (sensorEntity.getIsBikeTrainer()) {
                        ctvTitle.changeTitle(getResString(R.string.bike));
                        tvSensorType.setText(R.string.bike);
                        List<SensorEntity> speedList = DbUtils.queryByTypeAndState(getUserId_2(), 3, 1);
                        List<SensorEntity> speedCadenceList = DbUtils.queryByTypeAndState(getUserId_2(), 1, 1);
                        if ((speedList != null && speedList.size() > 0) || (speedCadenceList != null && speedCadenceList.size() > 0)) {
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
                            UnitBean wheel3 = UnitConversionUtil.wheelSetting(sensorEntity.getWheelValue() / 100.0F);
                            tvWheel.setText(wheel3.getValue() + wheel3.getUnit());
                        }
                    } else {
                        ctvTitle.changeTitle(getResString(R.string.power));
                        tvSensorType.setText(R.string.power);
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
                    }
                    break;
                case 5:
                    // A taillight shows no reading rows at all.
                    ctvTitle.changeTitle(getResString(R.string.taillight));
                    tvSensorType.setText(R.string.taillight);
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
            }
        }

        if (sensorEntity != null) {
            // Battery levels are looked up by MAC address; an entry of 85 shows "85%", and no
            // entry shows "--".
            Integer battery = exerciseViewModel.batteryMap.get(sensorEntity.getMacAddress());
            if (battery == null) {
                tvBattery.setText("--");
            } else {
                tvBattery.setText(battery + "%");
            }


            // A sensor counts as connected only when its stored status equals
            // SENSOR_STATUS_CONNECT and Bluetooth is enabled; otherwise the greyed icon, "not
            // connected" and placeholder readings are shown.
            switch (sensorEntity.getSensorType()) {
                case 1://速度踏频两合一
                    tvSymbol.setVisibility(View.VISIBLE);
                    ivItem2.setVisibility(View.VISIBLE);
                    tvTypeItem2.setVisibility(View.VISIBLE);
                    // The realtime speed is divided by 10 before conversion, for example 253
                    // becomes 25.3F. The conversion runs before the connection check so that its
                    // unit is also available for the "--" placeholder.
                    UnitBean unitBean = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10.0F);
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.sensor_speed_on);
                        ivItem2.setImageResource(R.drawable.sensor_cadence_on);
                        tvSensorState.setText(R.string.connected);
                        // 65535 marks a missing reading
                        if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                            // 6553.5 is 65535 divided by 10. When the converted text equals it,
                            // nothing is written and tvSpeed keeps its previous text.
                            if (!unitBean.getValue().equals("6553.5")) {
                                tvSpeed.setText(unitBean.getValue() + unitBean.getUnit());
                            }
                        } else {
                            tvSpeed.setText("--" + unitBean.getUnit());
                        }
                        // A missing cadence shows "0" with the unit, unlike speed, which shows
                        // "--".
                        if (exerciseViewModel.mRealtimeBean.getCadence() != 65535) {
                            tvCadence.setText(exerciseViewModel.mRealtimeBean.getCadence() + getResString(R.string.cadence_unit));
                        } else {
                            tvCadence.setText("0" + getResString(R.string.cadence_unit));
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.sensor_speed);
                        ivItem2.setImageResource(R.drawable.sensor_cadence);
                        tvSensorState.setText(R.string.not_connected);
                        tvSpeed.setText("--" + unitBean.getUnit());
                        tvCadence.setText("0" + getResString(R.string.cadence_unit));
                    }
                    break;
                case 0:
                    // INVISIBLE keeps the space of the second icon and its label, unlike GONE, so
                    // the header layout keeps its size.
                    tvSymbol.setVisibility(View.INVISIBLE);
                    ivItem2.setVisibility(View.INVISIBLE);
                    tvTypeItem2.setVisibility(View.INVISIBLE);
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.sensor_heart_on);
                        tvSensorState.setText(R.string.connected);
                        // A heart rate of 65535 is shown as "0" with the unit.
                        if (exerciseViewModel.mRealtimeBean.getHrm() != 65535) {
                            tvHeartRate.setText(exerciseViewModel.mRealtimeBean.getHrm() + getResString(R.string.heart_unit));
                        } else {
                            tvHeartRate.setText("0" + getResString(R.string.heart_unit));
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.sensor_heart);
                        tvSensorState.setText(R.string.not_connected);
                        tvHeartRate.setText("0" + getResString(R.string.heart_unit));
                    }
                    break;
                case 2:
                    tvSymbol.setVisibility(View.INVISIBLE);
                    ivItem2.setVisibility(View.INVISIBLE);
                    tvTypeItem2.setVisibility(View.INVISIBLE);

                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.sensor_cadence_on);
                        tvSensorState.setText(R.string.connected);
                        if (exerciseViewModel.mRealtimeBean.getCadence() != 65535) {
                            tvCadence.setText(exerciseViewModel.mRealtimeBean.getCadence() + getResString(R.string.cadence_unit));
                        } else {
                            tvCadence.setText("0" + getResString(R.string.cadence_unit));
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.sensor_cadence);
                        tvSensorState.setText(R.string.not_connected);
                        tvCadence.setText("0" + getResString(R.string.cadence_unit));
                    }
                    break;
                case 3:
                    tvSymbol.setVisibility(View.INVISIBLE);
                    ivItem2.setVisibility(View.INVISIBLE);
                    tvTypeItem2.setVisibility(View.INVISIBLE);
                    // Speed-only sensors use the same divide by 10 and 65535 or "6553.5" checks as
                    // the combined sensor.
                    UnitBean unitBean1 = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10.0F);
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.sensor_speed_on);
                        tvSensorState.setText(R.string.connected);
                        if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                            if (!unitBean1.getValue().equals("6553.5")) {
                                tvSpeed.setText(unitBean1.getValue() + unitBean1.getUnit());
                            }
                        } else {
                            tvSpeed.setText("--" + unitBean1.getUnit());
                        }
                    } else {
                        ivSensor.setImageResource(R.drawable.sensor_speed);
                        tvSensorState.setText(R.string.not_connected);
                        tvSpeed.setText("--" + unitBean1.getUnit());
                    }
                    break;
                case 4:
                    tvSymbol.setVisibility(View.INVISIBLE);
                    ivItem2.setVisibility(View.INVISIBLE);
                    tvTypeItem2.setVisibility(View.INVISIBLE);
                    // Power is read from the realtime bean only when hasPower is true and the
                    // value is not 65535; otherwise "0 W" is shown.
                    if (exerciseViewModel.hasPower) {
                        if (exerciseViewModel.mRealtimeBean.getPower() != 65535) {
                            tvPower.setText(exerciseViewModel.mRealtimeBean.getPower() + getResString(R.string.unit_w));
                        } else {
                            tvPower.setText("0" + getResString(R.string.unit_w));
                        }
                    } else {
                        tvPower.setText("0" + getResString(R.string.unit_w));
                    }
                    // Speed here is written whatever the connection state, using the same checks
                    // as the speed sensors.
                    UnitBean unitBean2 = UnitConversionUtil.speedSetting(exerciseViewModel.mRealtimeBean.getSpeed() / 10.0F);
                    if (exerciseViewModel.mRealtimeBean.getSpeed() != 65535) {
                        if (!unitBean2.getValue().equals("6553.5")) {
                            tvSpeed.setText(unitBean2.getValue() + unitBean2.getUnit());
                        }
                    } else {
                        tvSpeed.setText("--" + unitBean2.getUnit());
                    }
                    // The icon depends on the trainer flag. When disconnected, power is set to "0
                    // W" again after the values above, so the placeholder wins over any live
                    // reading; speed is not reset that way.
                    if (sensorEntity.getIsBikeTrainer()) {
                        if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                            ivSensor.setImageResource(R.drawable.sensor_icon_biketrainer_selected);
                            tvSensorState.setText(R.string.connected);
                        } else {
                            ivSensor.setImageResource(R.drawable.sensor_icon_biketrainer_selected_1);
                            tvSensorState.setText(R.string.not_connected);
                            tvPower.setText("0" + getResString(R.string.unit_w));
                        }
                    } else {
                        if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                            ivSensor.setImageResource(R.drawable.sensor_power_on);
                            tvSensorState.setText(R.string.connected);
                        } else {
                            ivSensor.setImageResource(R.drawable.sensor_power);
                            tvSensorState.setText(R.string.not_connected);
                            tvPower.setText("0" + getResString(R.string.unit_w));
                        }
                    }


                    break;
                case 5:
                    tvSymbol.setVisibility(View.INVISIBLE);
                    ivItem2.setVisibility(View.INVISIBLE);
                    tvTypeItem2.setVisibility(View.INVISIBLE);
                    // A taillight only reports its connection state and icon.
                    if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT && isBlueEnable()) {
                        ivSensor.setImageResource(R.drawable.sensor_taillight_on);
                        tvSensorState.setText(R.string.connected);
                    } else {
                        ivSensor.setImageResource(R.drawable.sensor_taillight);
                        tvSensorState.setText(R.string.not_connected);
                    }
                    break;
            }
        }


        // RSSI bands: above -40 gives four bars, above -60 three, above -80 two, above -100 one,
        // otherwise none. For example -55 gives three bars, exactly -40 also gives three, and -100
        // gives none. No entity, Bluetooth off, not connected or no RSSI entry all show zero bars.
        if (sensorEntity != null) {
            if (isBlueEnable()) {
                if (sensorEntity.getConnectStatus() == exerciseViewModel.SENSOR_STATUS_CONNECT) {
                    Integer rssi = exerciseViewModel.rssiMap.get(sensorEntity.getMacAddress());
                    if (rssi != null) {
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

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_wheel) {
            // Only the wheel row is guarded by isFastClick(); when it returns true the tap is
            // ignored.
            if (isFastClick()) {
                return;
            }
            Intent intent1 = new Intent(this, WheelValueActivity.class);
            // The current wheel value goes out under the "wheel" key, and the result callback
            // reads the edited value back under the same key.
            intent1.putExtra("wheel", sensorEntity.getWheelValue());
            launcherWheel.launch(intent1);
        } else if (viewId == R.id.tv_delete_device) {
            // The record is deleted by MAC address, then subscribers get the MAC and type through
            // AppDelSensorEvent. finish() then leads to onDestroy, which still calls updateSensor
            // with this entity and posts AppSensorChangeEvent.
            DbUtils.delSensor(sensorEntity.getMacAddress());
            AppDelSensorEvent appDelSensorEvent = new AppDelSensorEvent();
            appDelSensorEvent.setMac(sensorEntity.getMacAddress());
            appDelSensorEvent.setType(sensorEntity.getSensorType());
            EventBus.getDefault().post(appDelSensorEvent);
            finish();
        }
    }


    /**
     * Created as a field initializer, so the launcher is registered while the activity is
     * constructed; registerForActivityResult must be called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> launcherWheel = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Cancelled results and results without data leave the wheel value unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // If the result has no "wheel" extra, 0 is stored.
                        int wheelValue = data.getIntExtra("wheel", 0);
                        sensorEntity.setWheelValue(wheelValue);
                        // The order is: persist, broadcast the new value with MAC and type, then
                        // redraw only the wheel text instead of running updateUi.
                        DbUtils.updateSensor(sensorEntity);
                        AppChangeWheelEvent appChangeWheelEvent = new AppChangeWheelEvent();
                        appChangeWheelEvent.setMac(sensorEntity.getMacAddress());
                        appChangeWheelEvent.setWheel(wheelValue);
                        appChangeWheelEvent.setType(sensorEntity.getSensorType());
                        EventBus.getDefault().post(appChangeWheelEvent);

                        // The new value is read back from the entity and scaled the same way as in
                        // updateUi, for example 2105 is shown from 21.05F.
                        UnitBean wheel = UnitConversionUtil.wheelSetting(sensorEntity.getWheelValue() / 100.0F);
                        tvWheel.setText(wheel.getValue() + wheel.getUnit());
                    }
                }
            });


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hideSoftInput runs on every touch event, moves and touches on the name field included.
        // The event is then dispatched normally, so the return value is unchanged.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so updateUi can touch views even when
     * the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appSensorChangeEvent(AppSensorChangeEvent event) {
        updateUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sensorEntity != null) {
            // The edited name is persisted only here, when the screen is destroyed, not as it is
            // typed.
            sensorEntity.setSensorName(etName.getText().toString());
            DbUtils.updateSensor(sensorEntity);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Posted after unregistering, so this activity does not receive its own event and call
        // updateUi while being destroyed.
        EventBus.getDefault().post(new AppSensorChangeEvent());
    }

}
