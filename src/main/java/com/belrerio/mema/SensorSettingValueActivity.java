/*
 * Shows and edits the settings of one sensor attached to the connected device, picked from
 * deviceViewModel.mSensorList by the "pos" intent extra and laid out by the sensor's integer type
 * code. initStatus builds the screen once, filling values and attaching listeners; after that
 * updateUI finds the same sensor again by key whenever a DevSensorUpdateEvent arrives and
 * refreshes only the live parts. User changes are written into the shared sensorValueBean and sent
 * as commands from BleCommandManager or BleClient, with switch toggles debounced through one
 * main-thread Handler. Other EventBus subscribers handle crank-length replies, sensor deletion and
 * device status changes. On back, the edited name and wheel size go back to the caller as an
 * activity result.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.WheelAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.WheelEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.CrankLenDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.DelDevSensorEvent;
import com.belrerio.mema.eventbus.DevSensorUpdateEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.PowerCrankLenEvent;
import com.belrerio.mema.eventbus.PowerCrankLenSetEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * Relies on BaseActivity for deviceViewModel, sendCommandData, closeDialogSafety, isFastClick,
 * hideSoftInput and the resource lookups used below. sensorValueBean is the one mutable record
 * that dialogs, debounced runnables and event handlers read and write, and all of them run on the
 * main thread, so no locking is used.
 */
public class SensorSettingValueActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private LinearLayout llCuteEye, llType, llWheel, llRadar, llName, llPower;
    private RelativeLayout rlOpen, rlName;
    private LinearLayout llTailLighting, llSelect;
    private LinearLayout llTurn, llStop, llSync, llLock;
    private LinearLayout ll1;
    private LinearLayout llWarnVoice, llWarnShow;
    private LinearLayout llBikeLight, viewReConnect, viewDisconnect, viewBottom;
    private LinearLayout llB1;
    private GifImageView ivLighting;
    private GifImageView ivLaser;
    private ToggleButton tbTurn, tbStop, tbSync, tbWarnShow, tbWarnVoice;
    private TextView tvDeleteDevice;
    private CommSettingItemView csAdjust, csLighting, csLaser, csWarnShowMode, csBikeLightMode;

    /**
     * Stays null when the "pos" extra is missing or out of range; updateUI and onBackPressed test
     * for that. updateUI swaps in the fresh list entry with the same sensor key, so later dialogs
     * and runnables work on the newest record.
     */
    private SensorValueBean sensorValueBean;
    private String mac;

    private ImageView ivArrow, ivConnected, ivDisconnect, ivItem1, ivItem2, ivLockState, ivLoading;
    private TextView tvValue1, tvValue2, etCrankValue, tvState, tvTypeItem1,
            tvTypeItem2, tvSymbol, tvWheelUnit, tvTypeValue, tvCrankUnit, tvLockState;
    private EditText etModifyName, etWheelValue;
    private RecyclerView rvWheel;

    /**
     * Label lists built in onCreate before initStatus runs. SingleDialog reports a row index into
     * them; for tail light and laser that index is stored directly as the mode.
     */
    private List<String> tailLightModeList;
    private List<String> warnModeList;
    private List<String> laserModeList;
    /**
     * Rows 0 to 5 stand for the device modes 0, 1, 4, 6, 7 and 8; updateBikeLightView and
     * showBikeLightModeDialog translate between the two numberings.
     */
    private List<String> bikeLightModeList;

    /**
     * Created on the main thread, so posted tasks run there. It carries the 500 ms toggle
     * debounces, the delayed crank read, the 5 s lock spinner timeout and the 1 s tip-dialog
     * close; onDestroy and the lock branch of updateUI remove all of them at once.
     */
    private final Handler handler = new Handler();
    private View viewLine1, viewLine2, viewLine3, viewLockState;

    /**
     * Wheel size text as formatted by UnitConversionUtil.wheelSetting. initStatus sets it from the
     * bean, a tap in the preset list replaces it, and clickStatus copies it into the edit field
     * and summary.
     */
    private String value;

    /**
     * Kept in fields so closeAllDialog can dismiss whichever of them is open when the sensor is
     * deleted or the activity is destroyed.
     */
    private SingleDialog lightDialog, laserDialog, warnShowModeDialog, bikeLightModeDialog;
    private CrankLenDialog crankLenDialog;
    /**
     * Product number of the host device; it decides whether the name field is editable and whether
     * a power sensor offers the calibration entry.
     */
    private String productNo;
    private CommonTipDialog commonTipDialog;
    private Animation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_setting_value);
        // Must run first: every later step, including initStatus and the event handlers, reads the
        // view fields it binds.
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClickListener(view -> onBackPressed());

        // The lists have to exist before initStatus, because showTailLightingMode, showLaserMode,
        // updateRadarView and updateBikeLightView index into them during setup.
        tailLightModeList = new ArrayList<>();
        tailLightModeList.add(getResString(R.string.lighting_mode_1));
        tailLightModeList.add(getResString(R.string.lighting_mode_2));
        tailLightModeList.add(getResString(R.string.lighting_mode_3));
        tailLightModeList.add(getResString(R.string.lighting_mode_4));
        tailLightModeList.add(getResString(R.string.lighting_mode_5));
        tailLightModeList.add(getResString(R.string.lighting_mode_6));
        tailLightModeList.add(getResString(R.string.lighting_mode_7));

        laserModeList = new ArrayList<>();
        laserModeList.add(getResString(R.string.laser_mode_1));
        laserModeList.add(getResString(R.string.laser_mode_2));
        laserModeList.add(getResString(R.string.close));

        warnModeList = new ArrayList<>();
        warnModeList.add(getResString(R.string.left_side));
        warnModeList.add(getResString(R.string.right_side));

        bikeLightModeList = new ArrayList<>();
        bikeLightModeList.add(getResString(R.string.state_close));
        bikeLightModeList.add(getResString(R.string.high));
        bikeLightModeList.add(getResString(R.string.bike_light_mode_3));
        bikeLightModeList.add(getResString(R.string.night_mode));
        bikeLightModeList.add(getResString(R.string.bike_light_mode_5));
        bikeLightModeList.add(getResString(R.string.bike_light_mode_6));



        // Loaded before initStatus because the lock panel's click listener starts this animation
        // on ivLoading.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator interpolator = new LinearInterpolator();//线性插值器
        rotateAnimation.setInterpolator(interpolator);

        initStatus();
        // Runs after initStatus, so this product-number check overrides the
        // DeviceController.isNewDevice() setting made at the end of initStatus; it also runs when
        // initStatus returned early.
        etModifyName.setEnabled(!DeviceHelper.isNewDevice(productNo));
        // Builds the command from the whole bean. The button hides at once; for types 13 and 14,
        // updateUI shows the reconnect or disconnect button again when a sensor update reports the
        // new connection state.
        viewReConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommandEntity commandEntity = BleCommandManager.setReconnectB1Sensor(sensorValueBean);
                sendCommandData(commandEntity);
                viewReConnect.setVisibility(View.GONE);
            }
        });
        // Mirror of the reconnect handler, using setDisconnectB1Sensor and hiding this button
        // until the next update decides which one to show.
        viewDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommandEntity commandEntity = BleCommandManager.setDisconnectB1Sensor(sensorValueBean);
                sendCommandData(commandEntity);
                viewDisconnect.setVisibility(View.GONE);
            }
        });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // EventBus rejects a second registration of the same subscriber, hence the check;
        // onDestroy unregisters with the matching guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Returns edits to the caller instead of applying them here. Sensor key is always included so
     * the caller knows which sensor the result concerns; name and wheel extras are added only when
     * they apply.
     */
    @Override
    public void onBackPressed() {
        try {
            if (sensorValueBean != null) {
                Intent intent = new Intent();
                String sensorName = etModifyName.getText().toString().trim();
                // A blank name or one equal to the current name adds no extra, so the caller sees
                // no rename.
                if (!TextUtils.isEmpty(sensorName) && !sensorName.equals(sensorValueBean.getSensorName())) {
                    intent.putExtra("sensorName", sensorName);
                }
                // Types 1 and 5 are the ones whose setup shows the wheel row, so only they report
                // a wheel size.
                if (sensorValueBean.getType() == 1 || sensorValueBean.getType() == 5) {
                    // Comma decimal separators become dots before parsing, so "2,10" typed in a
                    // comma locale is read as 2.10; UnitConversionUtil.saveWheel then converts it
                    // before it is returned.
                    float valueWheel = AppUtils.stringToFloat(etWheelValue.getText().toString().trim().replace(",", "."));
                    intent.putExtra("wheel", UnitConversionUtil.saveWheel(valueWheel));
                    intent.putExtra("iswheel", true);
                }
                intent.putExtra("sensorKey", sensorValueBean.getSensorKey());
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Refreshes only what depends on live sensor state: icons on or off, which controls are
     * enabled, mode labels and the connection row. Listeners are not attached here; initStatus did
     * that once, and they keep working against the refreshed bean.
     */
    private void updateUI() {
        // Returns without change when the list or the sensor is missing, for example after an
        // invalid "pos" extra.
        if (deviceViewModel.mSensorList == null || sensorValueBean == null) {
            return;
        }
        for (int i = 0; i < deviceViewModel.mSensorList.size(); i++) {
            // Matched by sensor key rather than by the launch position, so an update still finds
            // the sensor if the list has changed order.
            if (deviceViewModel.mSensorList.get(i).getSensorKey() == sensorValueBean.getSensorKey()) {
                sensorValueBean = deviceViewModel.mSensorList.get(i);
                switch (sensorValueBean.getType()) {
                    case 1:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed));
                        }
                        break;
                    case 2:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_cadence_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_cadence));
                        }
                        break;
                    case 3:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_heart_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_heart));
                        }
                        break;
                    case 4:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_power_on));

                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_power));
                        }

                        // A disconnected power sensor disables the crank row and closes an open
                        // crank dialog, so no length is sent to a sensor that is not connected.
                        if (sensorValueBean.isConnect()){
                            llPower.setEnabled(true);
                        }else {
                            llPower.setEnabled(false);
                            closeDialogSafety(crankLenDialog);
                        }
                        // Each update that finds a supported, connected power sensor posts another
                        // crank read one second later; the reply arrives as PowerCrankLenEvent and
                        // refills etCrankValue.
                        if (DeviceController.getInstance().isCanSetPowerCrank()){
                            if (sensorValueBean.isConnect()) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BleClient.readPowerCrankLen(sensorValueBean.getSensorKey());
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    case 5:
                        if (sensorValueBean.isConnect()) {
                            tvTypeItem1.setTextColor(getResColor(R.color.black_3));
                            tvTypeItem2.setTextColor(getResColor(R.color.black_3));
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed_on));
                            ivItem2.setImageDrawable(getResDrawable(R.drawable.sensor_cadence_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed));
                            ivItem2.setImageDrawable(getResDrawable(R.drawable.sensor_cadence));
                            tvTypeItem1.setTextColor(getResColor(R.color.black_6));
                            tvTypeItem2.setTextColor(getResColor(R.color.black_6));
                        }
                        break;
                    case 6:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_taillight_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_taillight));
                        }
                        // setChecked fires the listeners attached in initStatus when the state
                        // actually changes, which queues the debounced send of that same value.
                        showTailLightingMode(sensorValueBean.getLightingMode());
                        showLaserMode(sensorValueBean.getLaserMode());
                        tbStop.setChecked(sensorValueBean.isStop());
                        tbTurn.setChecked(sensorValueBean.isTurn());
                        tbSync.setChecked(sensorValueBean.isSync());
                        if (sensorValueBean.isConnect()) {
                            tbTurn.setEnabled(true);
                            tbStop.setEnabled(true);
                            tbSync.setEnabled(true);
                            csLaser.setEnabled(true);
                            csLighting.setEnabled(true);
                        } else {
                            tbTurn.setEnabled(false);
                            tbStop.setEnabled(false);
                            tbSync.setEnabled(false);
                            csLaser.setEnabled(false);
                            csLighting.setEnabled(false);
                        }
                        break;
                    case 8:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_core_temp_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_core_temp));
                        }
                        break;
                    case 9:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_di2_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_di2));
                        }
                        break;
                    case 10:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_shift_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_shifting));
                        }
                        break;
                    // A lock update ends any spinner started by a tap on viewLockState.
                    // removeCallbacksAndMessages(null) drops every pending Handler task, the 5 s
                    // spinner timeout included, but also any debounced toggle, crank read or
                    // tip-dialog close still queued.
                    case 7:
                        if (ivLoading != null) {
                            ivLoading.clearAnimation();
                            ivLoading.setVisibility(View.GONE);
                        }
                        handler.removeCallbacksAndMessages(null);
                        if (sensorValueBean.isConnect()) {
                            // While connected: 0 shows green with tap-to-lock, 1 shows the warning
                            // style with tap-to-unlock, 2 shows red with the lost text. Any other
                            // value leaves the panel as it was.
                            switch (sensorValueBean.getLockState()) {
                                case 0:
                                    viewLockState.setBackgroundResource(R.drawable.bg_lock_green);
                                    tvLockState.setText(R.string.click_lock);
                                    ivLockState.setImageResource(R.drawable.sensor_lock_open_white);
                                    break;
                                case 1:
                                    viewLockState.setBackgroundResource(R.drawable.bg_lock_warn);
                                    tvLockState.setText(R.string.click_unlock);
                                    ivLockState.setImageResource(R.drawable.sensor_locked_white);
                                    break;
                                case 2:
                                    viewLockState.setBackgroundResource(R.drawable.bg_lock_red);
                                    tvLockState.setText(R.string.lock_lose);
                                    ivLockState.setImageResource(R.drawable.sensor_lock_warn_white);
                                    break;

                            }
                        } else {
                            // While disconnected the icon still reflects the last known lock
                            // state, but the background is grey and the text says not connected.
                            switch (sensorValueBean.getLockState()) {
                                case 0:
                                    ivLockState.setImageResource(R.drawable.sensor_lock_open_white);
                                    break;
                                case 1:
                                    ivLockState.setImageResource(R.drawable.sensor_locked_white);
                                    break;
                                case 2:
                                    ivLockState.setImageResource(R.drawable.sensor_lock_warn_white);
                                    break;

                            }
                            viewLockState.setBackgroundResource(R.drawable.bg_lock_gray);
                            tvLockState.setText(R.string.not_connected);
                        }
                        break;
                    case 11:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_radar_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_radar));
                        }
                        // Re-reads warn mode and the two switch states from the refreshed bean;
                        // setChecked there can queue debounced sends, as for the tail light.
                        updateRadarView();
                        if (sensorValueBean.isConnect()) {
                            csWarnShowMode.setEnabled(true);
                            tbWarnShow.setEnabled(true);
                            tbWarnVoice.setEnabled(true);
                        } else {
                            csWarnShowMode.setEnabled(false);
                            tbWarnShow.setEnabled(false);
                            tbWarnVoice.setEnabled(false);
                        }
                        break;
                    case 12:
                        if (sensorValueBean.isConnect()) {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_bike_light_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_bike_light));
                        }
                        updateBikeLightView();
                        if (sensorValueBean.isConnect()) {
                            csBikeLightMode.setEnabled(true);
                        } else {
                            csBikeLightMode.setEnabled(false);
                        }
                        break;
                    // Types 13 and 14 follow the same logic and differ only in icon; exactly one
                    // of reconnect and disconnect is visible, matching the connection state.
                    case 13:
                        llB1.setVisibility(View.VISIBLE);
                        if (sensorValueBean.isConnect()){
                            viewReConnect.setVisibility(View.GONE);
                            viewDisconnect.setVisibility(View.VISIBLE);
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b1_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b1));
                            viewReConnect.setVisibility(View.VISIBLE);
                            viewDisconnect.setVisibility(View.GONE);
                        }
                        break;
                    case 14:
                        llB1.setVisibility(View.VISIBLE);
                        if (sensorValueBean.isConnect()){
                            viewReConnect.setVisibility(View.GONE);
                            viewDisconnect.setVisibility(View.VISIBLE);
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b2_on));
                        } else {
                            ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b2));
                            viewReConnect.setVisibility(View.VISIBLE);
                            viewDisconnect.setVisibility(View.GONE);
                        }
                        break;
                }
                // Runs after the type switch, so its text colors win over any set inside the cases
                // above.
                if (deviceViewModel.mSensorList.get(i).isConnect()) {
                    tvState.setText(R.string.connected);
                    ivConnected.setVisibility(View.VISIBLE);
                    ivDisconnect.setVisibility(View.GONE);

                    tvTypeItem1.setTextColor(getResColor(R.color.black_3));
                    tvTypeItem2.setTextColor(getResColor(R.color.black_3));
                } else {
                    tvState.setText(R.string.not_connected);
                    ivConnected.setVisibility(View.GONE);
                    ivDisconnect.setVisibility(View.VISIBLE);

                    tvTypeItem1.setTextColor(getResColor(R.color.black_6));
                    tvTypeItem2.setTextColor(getResColor(R.color.black_6));
                }
            }
        }
    }

    /**
     * One-time setup for the sensor at the "pos" extra: default rows are hidden, the type switch
     * shows and fills the rows for that type and attaches their listeners, and the shared tail
     * wires delete, wheel presets and input limits. Unknown type codes skip the switch and get
     * only the shared parts.
     */
    private void initStatus() {
        int pos = getIntent().getIntExtra("pos", -1);
        // A missing extra gives -1; with a list of 3 sensors, pos 3 is past the end (3 > 2). Both
        // return before anything is set up, leaving sensorValueBean null.
        if (pos == -1 || pos > deviceViewModel.mSensorList.size() - 1) {
            return;
        }
        sensorValueBean = deviceViewModel.mSensorList.get(pos);
        if (sensorValueBean == null) {
            return;
        }
        // Resets optional rows to hidden; each case shows only what its type needs.
        ivItem2.setVisibility(View.GONE);
        tvTypeItem2.setVisibility(View.GONE);
        tvSymbol.setVisibility(View.GONE);
        llWheel.setVisibility(View.GONE);
        llPower.setVisibility(View.GONE);
        llB1.setVisibility(View.GONE);
        switch (sensorValueBean.getType()) {
            case 1:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed));
                }
                // The stored wheel value is divided by 100 first, so 2105 becomes 21.05 before
                // wheelSetting picks the unit and display text; the text is also kept in value for
                // clickStatus.
                float wheelValue = sensorValueBean.getWheelValue() / 100f;
                UnitBean wheelSetting = UnitConversionUtil.wheelSetting(wheelValue);
                String unit = wheelSetting.getUnit();
                value = wheelSetting.getValue();
                etWheelValue.setText(value);
                tvWheelUnit.setText(unit);
                tvTypeItem1.setText(R.string.speed);
                llWheel.setVisibility(View.VISIBLE);
                ctvTitle.changeTitle(getResString(R.string.speed));
                break;
            case 2:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_cadence_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_cadence));
                }
                tvTypeItem1.setText(R.string.cadence);
                ctvTitle.changeTitle(getResString(R.string.cadence));
                break;
            case 3:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_heart_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_heart));
                }
                tvTypeItem1.setText(R.string.heart_rate);
                ctvTitle.changeTitle(getResString(R.string.heart_rate));
                break;
            case 4:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_power_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_power));
                }
                tvTypeItem1.setText(R.string.power);
                ctvTitle.changeTitle(getResString(R.string.power));
                // The calibration entry appears only for products matched by one of these
                // DeviceHelper checks; other power sensors hide it.
                if (DeviceHelper.isL1Device(productNo)
                        || DeviceHelper.isL2Device(productNo)
                        || DeviceHelper.isL3Device(productNo)
                        || DeviceHelper.isL2PlusDevice(productNo)
                        || DeviceHelper.isS2Device(productNo)
                        || DeviceHelper.isG1Device(productNo)) {
                    csAdjust.setVisibility(View.VISIBLE);
                    // Opens PowerAdjustActivity for this sensor key; isFastClick drops rapid
                    // repeat taps, and a disconnected sensor only shows a toast.
                    csAdjust.setOnClickListener(view -> {
                        if (sensorValueBean.isConnect()) {
                            if (isFastClick()) {
                                return;
                            }
                            Intent intent = new Intent(this, PowerAdjustActivity.class);
                            intent.putExtra("sensorKey", sensorValueBean.getSensorKey());
                            startActivity(intent);
                        } else {
                            showToast(R.string.not_connected);
                        }
                    });
                } else {
                    csAdjust.setVisibility(View.GONE);
                }
                // The crank row is shown only when the device reports crank length can be set; a
                // connected sensor is asked for its length at once and powerCrankLenEvent fills
                // the field.
                if (DeviceController.getInstance().isCanSetPowerCrank()) {
                    if (sensorValueBean.isConnect()) {
                        BleClient.readPowerCrankLen(sensorValueBean.getSensorKey());
                    }
                    llPower.setVisibility(View.VISIBLE);
                }
                // With no length read yet, a tap asks the sensor again instead of opening the
                // dialog, because showCrankLenDialog parses the field and returns on empty text.
                llPower.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sensorValueBean.isConnect()) {
                            if (TextUtils.isEmpty(etCrankValue.getText().toString())) {
                                BleClient.readPowerCrankLen(sensorValueBean.getSensorKey());
                            } else {
                                showCrankLenDialog();
                            }
                        } else {
                            showToast(R.string.not_connected);
                        }
                    }
                });
                break;
            case 5:
                // Same scaling by 100 as type 1. This type shows a second icon, label and joining
                // symbol because it carries both speed and cadence.
                UnitBean wheelBean = UnitConversionUtil.wheelSetting(sensorValueBean.getWheelValue() / 100f);
                String currentUnit = wheelBean.getUnit();
                value = wheelBean.getValue();
                tvSymbol.setVisibility(View.VISIBLE);
                ivItem2.setVisibility(View.VISIBLE);
                tvTypeItem2.setVisibility(View.VISIBLE);
                if (sensorValueBean.isConnect()) {
                    tvTypeItem1.setTextColor(getResColor(R.color.black_3));
                    tvTypeItem2.setTextColor(getResColor(R.color.black_3));
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed_on));
                    ivItem2.setImageDrawable(getResDrawable(R.drawable.sensor_cadence_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_speed));
                    ivItem2.setImageDrawable(getResDrawable(R.drawable.sensor_cadence));
                    tvTypeItem1.setTextColor(getResColor(R.color.black_6));
                    tvTypeItem2.setTextColor(getResColor(R.color.black_6));
                }
                llWheel.setVisibility(View.VISIBLE);
                tvTypeItem1.setText(R.string.speed);
                tvTypeItem2.setText(R.string.cadence);
                etWheelValue.setText(value);
                tvWheelUnit.setText(currentUnit);
                // The title joins the speed and cadence strings with the connection symbol between
                // them.
                ctvTitle.changeTitle(getResString(R.string.speed) +
                        getResString(R.string.sensor_connection_symbol) +
                        getResString(R.string.cadence));
                break;
            case 6:
                // The tail light shows only its lighting panel: type, name, wheel and power rows
                // and two dividers are hidden.
                llType.setVisibility(View.GONE);
                llWheel.setVisibility(View.GONE);
                llName.setVisibility(View.GONE);
                llPower.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                llTailLighting.setVisibility(View.VISIBLE);
                llCuteEye.setVisibility(View.VISIBLE);

                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_taillight_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_taillight));
                }
                tvTypeItem1.setText(R.string.taillight);
                ctvTitle.changeTitle(getResString(R.string.taillight));
                // Fills labels, preview images and switches from the bean before the listeners
                // below are attached, so this first setChecked queues no command.
                showTailLightingMode(sensorValueBean.getLightingMode());
                showLaserMode(sensorValueBean.getLaserMode());
                tbStop.setChecked(sensorValueBean.isStop());
                tbTurn.setChecked(sensorValueBean.isTurn());
                tbSync.setChecked(sensorValueBean.isSync());
                // Choosing a row in either dialog sends the whole bean immediately; no debounce is
                // used for mode choices.
                csLighting.setOnClickListener(view -> {
                    showLightingDialog();
                });
                csLaser.setOnClickListener(view -> {
                    showLaserDialog();
                });
                // Each change cancels the pending runnable and posts it again 500 ms later, so
                // flipping a switch several times quickly sends one command with the final checked
                // state.
                tbTurn.setOnCheckedChangeListener((compoundButton, b) -> {
                    handler.removeCallbacks(taillTurn);
                    handler.postDelayed(taillTurn, 500);
                });
                tbStop.setOnCheckedChangeListener((compoundButton, b) -> {
                    handler.removeCallbacks(taillStop);
                    handler.postDelayed(taillStop, 500);
                });
                tbSync.setOnCheckedChangeListener((compoundButton, b) -> {
                    handler.removeCallbacks(taillSync);
                    handler.postDelayed(taillSync, 500);
                });
                // Controls work only while the sensor is connected; updateUI repeats this when the
                // state changes.
                if (sensorValueBean.isConnect()) {
                    tbTurn.setEnabled(true);
                    tbStop.setEnabled(true);
                    tbSync.setEnabled(true);
                    csLaser.setEnabled(true);
                    csLighting.setEnabled(true);
                } else {
                    tbTurn.setEnabled(false);
                    tbStop.setEnabled(false);
                    tbSync.setEnabled(false);
                    csLaser.setEnabled(false);
                    csLighting.setEnabled(false);
                }
                break;
            case 7:
                // The lock shows only its lock panel; unlike the tail light it also hides the name
                // row and the third divider.
                rlName.setVisibility(View.GONE);
                llType.setVisibility(View.GONE);
                llWheel.setVisibility(View.GONE);
                llName.setVisibility(View.GONE);
                llPower.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                viewLine3.setVisibility(View.GONE);
                llLock.setVisibility(View.VISIBLE);

                // Same state-to-look mapping as in updateUI's lock branch; the two have to be kept
                // in step.
                if (sensorValueBean.isConnect()) {
                    switch (sensorValueBean.getLockState()) {
                        case 0:
                            viewLockState.setBackgroundResource(R.drawable.bg_lock_green);
                            tvLockState.setText(R.string.click_lock);
                            ivLockState.setImageResource(R.drawable.sensor_lock_open_white);
                            break;
                        case 1:
                            viewLockState.setBackgroundResource(R.drawable.bg_lock_warn);
                            tvLockState.setText(R.string.click_unlock);
                            ivLockState.setImageResource(R.drawable.sensor_locked_white);
                            break;
                        case 2:
                            viewLockState.setBackgroundResource(R.drawable.bg_lock_red);
                            tvLockState.setText(R.string.lock_lose);
                            ivLockState.setImageResource(R.drawable.sensor_lock_warn_white);
                            break;

                    }
                } else {
                    switch (sensorValueBean.getLockState()) {
                        case 0:
                            ivLockState.setImageResource(R.drawable.sensor_lock_open_white);
                            break;
                        case 1:
                            ivLockState.setImageResource(R.drawable.sensor_locked_white);
                            break;
                        case 2:
                            ivLockState.setImageResource(R.drawable.sensor_lock_warn_white);
                            break;
                    }
                    viewLockState.setBackgroundResource(R.drawable.bg_lock_gray);
                    tvLockState.setText(R.string.not_connected);
                }

                // A tap sends lock when the state is 0 and unlock when it is 1; state 2 or a
                // disconnected sensor does nothing. The bean's lock state is not changed here, so
                // the panel flips only when a sensor update arrives.
                viewLockState.setOnClickListener(view -> {
                    if (sensorValueBean.isConnect()) {
                        if (sensorValueBean.getLockState() == 0) {
                            sendCommandData(BleCommandManager.closeLock(sensorValueBean.getSensorKey()));
                            ivLoading.setVisibility(View.VISIBLE);
                            ivLoading.setImageResource(R.drawable.ic_loading_yellow);
                            ivLoading.startAnimation(rotateAnimation);
                            tvLockState.setText(R.string.locking);
                            // Hides the spinner after 5 s if no update has arrived by then; an
                            // update that reaches updateUI clears this task first.
                            handler.postDelayed(() -> {
                                if (ivLoading != null) {
                                    ivLoading.clearAnimation();
                                    ivLoading.setVisibility(View.GONE);
                                }
                            }, 5_000);
                        } else if (sensorValueBean.getLockState() == 1) {
                            sendCommandData(BleCommandManager.openLock(sensorValueBean.getSensorKey()));
                            ivLoading.setVisibility(View.VISIBLE);
                            ivLoading.setImageResource(R.drawable.ic_loading_green);
                            ivLoading.startAnimation(rotateAnimation);
                            tvLockState.setText(R.string.unlocking);
                            handler.postDelayed(() -> {
                                if (ivLoading != null) {
                                    ivLoading.clearAnimation();
                                    ivLoading.setVisibility(View.GONE);
                                }
                            }, 5_000);
                        }

                    }
                });
                break;
            case 8:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_core_temp_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_core_temp));
                }
                tvTypeItem1.setText(R.string.core_heart_temp);
                ctvTitle.changeTitle(getResString(R.string.core_heart_temp));
                break;
            case 9:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_di2_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_di2));
                }
                tvTypeItem1.setText(R.string.e_shifting);
                ctvTitle.changeTitle(getResString(R.string.e_shifting));
                break;
            case 10:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_shift_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_shifting));
                }
                tvTypeItem1.setText(R.string.e_shifting);
                ctvTitle.changeTitle(getResString(R.string.e_shifting));
                break;
            case 11:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_radar_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_radar));
                }
                tvTypeItem1.setText(R.string.radar);
                ctvTitle.changeTitle(getResString(R.string.radar));
                llRadar.setVisibility(View.VISIBLE);
                updateRadarView();
                // Radar settings follow the tail-light pattern: the mode dialog sends at once,
                // while the two switches are debounced by 500 ms and each send carries the whole
                // bean through setRadarSensor.
                csWarnShowMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWarnModeDialog();
                    }
                });
                tbWarnShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        handler.removeCallbacks(radarWarnShow);
                        handler.postDelayed(radarWarnShow, 500);
                    }
                });
                tbWarnVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        handler.removeCallbacks(radarWarnVoice);
                        handler.postDelayed(radarWarnVoice, 500);
                    }
                });
                // Only the switches are set here; updateUI also toggles the warn-mode row by
                // connection state.
                if (sensorValueBean.isConnect()) {
                    tbWarnShow.setEnabled(true);
                    tbWarnVoice.setEnabled(true);
                } else {
                    tbWarnShow.setEnabled(false);
                    tbWarnVoice.setEnabled(false);
                }
                break;
            case 12:
                if (sensorValueBean.isConnect()) {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_bike_light_on));
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_bike_light));
                }
                tvTypeItem1.setText(R.string.bike_light);
                ctvTitle.changeTitle(getResString(R.string.bike_light));
                llBikeLight.setVisibility(View.VISIBLE);
                updateBikeLightView();
                // Mode changes for the bike light go through showBikeLightModeDialog, which
                // translates between list rows and device mode numbers.
                csBikeLightMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBikeLightModeDialog();
                    }
                });
                break;
            // Types 14 and 13 share layout and labels; only the icons differ, and the reconnect
            // and disconnect buttons reflect the current connection.
            case 14:
                llB1.setVisibility(View.VISIBLE);
                if (sensorValueBean.isConnect()){
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b2_on));
                    viewReConnect.setVisibility(View.GONE);
                    viewDisconnect.setVisibility(View.VISIBLE);
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b2));
                    viewReConnect.setVisibility(View.VISIBLE);
                    viewDisconnect.setVisibility(View.GONE);
                }
                tvTypeItem1.setText(R.string.smart_taillight);
                ctvTitle.changeTitle(getResString(R.string.smart_taillight));
                break;
            case 13:
                llB1.setVisibility(View.VISIBLE);
                if (sensorValueBean.isConnect()){
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b1_on));
                    viewReConnect.setVisibility(View.GONE);
                    viewDisconnect.setVisibility(View.VISIBLE);
                } else {
                    ivItem1.setImageDrawable(getResDrawable(R.drawable.sensor_b1));
                    viewReConnect.setVisibility(View.VISIBLE);
                    viewDisconnect.setVisibility(View.GONE);
                }
                tvTypeItem1.setText(R.string.smart_taillight);
                ctvTitle.changeTitle(getResString(R.string.smart_taillight));
                break;
        }

        // Common connection row for every sensor type, including ones the switch did not match.
        if (sensorValueBean.isConnect()) {
            tvState.setText(R.string.connected);
            ivConnected.setVisibility(View.VISIBLE);
            ivDisconnect.setVisibility(View.GONE);
            tvTypeItem1.setTextColor(getResColor(R.color.black_3));
            tvTypeItem2.setTextColor(getResColor(R.color.black_3));
        } else {
            tvState.setText(R.string.not_connected);
            ivConnected.setVisibility(View.GONE);
            ivDisconnect.setVisibility(View.VISIBLE);
            tvTypeItem1.setTextColor(getResColor(R.color.black_6));
            tvTypeItem2.setTextColor(getResColor(R.color.black_6));
        }
        // Transport label: BLE when isBle() is true, otherwise ANT.
        if (sensorValueBean.isBle()) {
            tvTypeValue.setText(getResString(R.string.ble));
        } else {
            tvTypeValue.setText(getResString(R.string.ant));
        }
        // Sends the delete command for this one key, then returns "isDel" with the key and closes
        // without waiting for any reply from the device.
        tvDeleteDevice.setOnClickListener(view -> {
            List<Integer> delList = new ArrayList<>();
            delList.add(sensorValueBean.getSensorKey());
            sendCommandData(BleCommandManager.deleteSensor(delList));
            Intent intent = new Intent();
            intent.putExtra("isDel", true);
            intent.putExtra("sensorKey", sensorValueBean.getSensorKey());
            setResult(RESULT_OK, intent);
            finish();
        });
        // Toggles the wheel preset list and flips the arrow icon; isMore holds the current state.
        rlOpen.setOnClickListener(view -> {
            isMore = !isMore;
            if (isMore) {
                rvWheel.setVisibility(View.VISIBLE);
                ivArrow.setImageResource(R.drawable.arrow_wheel_bottom);
            } else {
                rvWheel.setVisibility(View.GONE);
                ivArrow.setImageResource(R.drawable.arrow_more);
            }
        });
        // Preset wheel sizes come from the local database. Their values go to wheelSetting as
        // stored, without the division by 100 applied to the bean's own wheel value.
        List<WheelEntity> wheelEntityList = DbUtils.getAllWheel();
        WheelAdapter wheelAdapter = new WheelAdapter(wheelEntityList);
        // A tap formats the preset into value, then clickStatus writes it with the preset's norm
        // label and collapses the list.
        wheelAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            UnitBean wheelSetting = UnitConversionUtil.wheelSetting(wheelAdapter.getItem(i).getWheelValue());
            value = wheelSetting.getValue();
            clickStatus(wheelAdapter.getItem(i).getNorm());
        });
        rvWheel.setLayoutManager(new LinearLayoutManager(this));
        rvWheel.setAdapter(wheelAdapter);

        // Cursor goes to the end of the prefilled name; a null name skips setSelection, which
        // would otherwise need its length.
        etModifyName.setText(sensorValueBean.getSensorName());
        if (sensorValueBean.getSensorName() != null) {
            etModifyName.setSelection(sensorValueBean.getSensorName().length());
        }
        etModifyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String userName = charSequence.toString().trim();
                // The limit counts bytes in the default charset, not characters, so multi-byte
                // characters fill it sooner; over-long text is cut from the end by spiltName.
                // Writing it back calls this watcher once more, and that pass finds the text
                // within the limit and stops.
                if (userName.getBytes().length > 12) {
                    userName = spiltName(userName, 12);
                    etModifyName.setText(userName);
                    etModifyName.setSelection(userName.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Overwritten in onCreate right after initStatus returns by the product-number check on
        // etModifyName.
        etModifyName.setEnabled(!DeviceController.getInstance().isNewDevice());

        etWheelValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the typed wheel size by unit system: above 9999 in metric the text becomes
                // "9999" with the cursor after its 4 characters; otherwise above 999.99 it becomes
                // "999.99" with the cursor after its 6. The rewrite calls this watcher again,
                // which stops because the value is no longer above the cap.
                try {
                    double wheelValue = Double.parseDouble(etWheelValue.getText().toString());
                    if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                        if (wheelValue > 9999) {
                            etWheelValue.setText(String.valueOf(9999));
                            etWheelValue.setSelection(4);
                        }

                    } else {
                        if (wheelValue > 999.99) {
                            etWheelValue.setText(String.valueOf(999.99));
                            etWheelValue.setSelection(6);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Stored modes of 7 or more wrap modulo 7 to choose the preselected row, so 9 preselects row
     * 2. The chosen row index becomes the new mode, the whole bean is sent with setCutEyeSensor
     * and the label and preview refresh.
     */
    private void showLightingDialog() {
        int lightingMode = sensorValueBean.getLightingMode();
        if (lightingMode >= 7) {
            lightingMode = lightingMode % 7;
        }
        lightDialog = new SingleDialog(this, tailLightModeList, getResString(R.string.lighting), lightingMode);
        lightDialog.setSelectClickListener((data, i) -> {
            sensorValueBean.setLightingMode(i);
            sendCommandData(BleCommandManager.setCutEyeSensor(sensorValueBean));
            showTailLightingMode(i);
        });
        lightDialog.show();
    }

    /**
     * Uses the same modulo-7 wrap as the dialog; modes 0 and 1 share one preview image, and the
     * label comes from the list row.
     */
    private void showTailLightingMode(int tailLightingMode) {
        if (tailLightingMode >= 7) {
            tailLightingMode = tailLightingMode % 7;
        }
        csLighting.setValue(tailLightModeList.get(tailLightingMode));
        switch (tailLightingMode) {
            case 0:
            case 1:
                ivLighting.setImageResource(R.drawable.lighting_mode_2);
                break;
            case 2:
                ivLighting.setImageResource(R.drawable.lighting_mode_3);
                break;
            case 3:
                ivLighting.setImageResource(R.drawable.lighting_mode_4);
                break;
            case 4:
                ivLighting.setImageResource(R.drawable.lighting_mode_5);
                break;
            case 5:
                ivLighting.setImageResource(R.drawable.lighting_mode_6);
                break;
            case 6:
                ivLighting.setImageResource(R.drawable.lighting_mode_7);
                break;
            default:
                break;
        }
    }

    /**
     * Preselects the current laser mode, and on selection stores the row index as the new mode,
     * sends the bean with setCutEyeSensor and refreshes the laser row.
     */
    private void showLaserDialog() {
        int laserMode = sensorValueBean.getLaserMode();
        // Laser modes past the end of the list wrap, so a stored 4 preselects entry 1.
        if (laserMode >= laserModeList.size()) {
            laserMode = laserMode % laserModeList.size();
        }
        laserDialog = new SingleDialog(this, laserModeList, getResString(R.string.laser), laserMode);
        laserDialog.setSelectClickListener((data, i) -> {
            sensorValueBean.setLaserMode(i);
            sendCommandData(BleCommandManager.setCutEyeSensor(sensorValueBean));
            showLaserMode(i);
        });
        laserDialog.show();
    }

    /**
     * Any value below 1 preselects the first row and any other value the second; the chosen row
     * index is stored as the warn mode and sent through setRadarSensor.
     */
    private void showWarnModeDialog() {
        int mode = 0;
        if (sensorValueBean.getWarnShowMode() < 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        warnShowModeDialog = new SingleDialog(this, warnModeList, getResString(R.string.warn_show_mode), mode);
        warnShowModeDialog.setSelectClickListener((data, i) -> {
            sensorValueBean.setWarnShowMode(i);
            sendCommandData(BleCommandManager.setRadarSensor(sensorValueBean));
            updateRadarView();
        });
        warnShowModeDialog.show();
    }

    /**
     * Wraps modulo the 3 list rows. Row 2 is the close entry, so the preview is made INVISIBLE,
     * which keeps its layout space, while rows 0 and 1 show their own image.
     */
    private void showLaserMode(int laserMode) {
        if (laserMode >= laserModeList.size()) {
            laserMode = laserMode % laserModeList.size();
        }
        csLaser.setValue(laserModeList.get(laserMode));
        switch (laserMode) {
            case 0:
                ivLaser.setVisibility(View.VISIBLE);
                ivLaser.setImageResource(R.drawable.laser_mode_1);
                break;
            case 1:
                ivLaser.setVisibility(View.VISIBLE);
                ivLaser.setImageResource(R.drawable.laser_mode_2);
                break;
            case 2:
                ivLaser.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Only a warn mode of exactly 0 shows the first row; any other value shows the second. Each
     * switch is on only when its state equals 1.
     */
    private void updateRadarView() {
        int warnShowMode = sensorValueBean.getWarnShowMode();
        if (warnShowMode == 0) {
            csWarnShowMode.setValue(warnModeList.get(0));
        } else {
            csWarnShowMode.setValue(warnModeList.get(1));
        }
        tbWarnShow.setChecked(sensorValueBean.getWarnState() == 1);
        tbWarnVoice.setChecked(sensorValueBean.getWarnVoiceState() == 1);
    }

    /**
     * Maps device mode to list row, for example device mode 6 shows row 3; a value outside 0, 1,
     * 4, 6, 7 and 8 leaves the label as it was.
     */
    private void updateBikeLightView() {
        int bikeLightMode = sensorValueBean.getBikeLightMode();
        switch (bikeLightMode) {
            case 0:
                csBikeLightMode.setValue(bikeLightModeList.get(0));
                break;
            case 1:
                csBikeLightMode.setValue(bikeLightModeList.get(1));
                break;
            case 4:
                csBikeLightMode.setValue(bikeLightModeList.get(2));
                break;
            case 6:
                csBikeLightMode.setValue(bikeLightModeList.get(3));
                break;
            case 7:
                csBikeLightMode.setValue(bikeLightModeList.get(4));
                break;
            case 8:
                csBikeLightMode.setValue(bikeLightModeList.get(5));
                break;
        }
    }

    /**
     * Same mapping as updateBikeLightView, with unknown device modes preselecting row 0. On
     * selection the row goes back to a device mode, so row 2 stores 4, before the bean is sent
     * with setBikeLightSensor.
     */
    private void showBikeLightModeDialog() {
        int mode = 0;

        int bikeLightMode = sensorValueBean.getBikeLightMode();
        switch (bikeLightMode) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
            case 4:
                mode = 2;
                break;
            case 6:
                mode = 3;
                break;
            case 7:
                mode = 4;
                break;
            case 8:
                mode = 5;
                break;
        }
        bikeLightModeDialog = new SingleDialog(this, bikeLightModeList, getResString(R.string.mode), mode);
        bikeLightModeDialog.setSelectClickListener((data, i) -> {
            switch (i) {
                case 0:
                    // 关闭
                    sensorValueBean.setBikeLightMode(0);
                    break;
                case 1:
                    // 高亮
                    sensorValueBean.setBikeLightMode(1);
                    break;
                case 2:
                    sensorValueBean.setBikeLightMode(4);
                    break;
                case 3:
                    sensorValueBean.setBikeLightMode(6);
                    break;
                case 4:
                    sensorValueBean.setBikeLightMode(7);
                    break;
                case 5:
                    sensorValueBean.setBikeLightMode(8);
                    break;
            }
            sendCommandData(BleCommandManager.setBikeLightSensor(sensorValueBean));
            updateBikeLightView();
        });
        bikeLightModeDialog.show();
    }

    /**
     * Expanded state of the wheel preset list, flipped by the rlOpen click listener.
     */
    boolean isMore = false;

    /**
     * Writes the shared value into the wheel field and the summary text, the norm label beside it,
     * and hides the preset list.
     */
    private void clickStatus(String normStr) {
        etWheelValue.setText(value);
        tvValue1.setText(value);
        tvValue2.setText(normStr);
        rvWheel.setVisibility(View.GONE);
    }

    /**
     * Drops one character from the end per recursive call until the byte length fits, so a 14-byte
     * name of single-byte letters takes two calls to reach 12 bytes. Depth grows with how far the
     * text overshoots the limit.
     */
    private String spiltName(String name, int maxLength) {
        int length = name.getBytes().length;
        if (length <= maxLength) {
            return name;
        }
        return spiltName(name.substring(0, name.length() - 1), maxLength);
    }

    /**
     * Binds the view fields to the layout; it has to run before initStatus and before any listener
     * or event handler touches a view.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        llCuteEye = findViewById(R.id.ll_cute_eye);
        ivLighting = findViewById(R.id.iv_lighting);
        ivLaser = findViewById(R.id.iv_laser);
        ivItem1 = findViewById(R.id.iv_item1);
        tvTypeItem1 = findViewById(R.id.tv_type_item1);
        tvSymbol = findViewById(R.id.tv_symbol);
        ivItem2 = findViewById(R.id.iv_item2);
        tvTypeItem2 = findViewById(R.id.tv_type_item2);
        tvState = findViewById(R.id.tv_state);
        ivConnected = findViewById(R.id.iv_connected);
        ivDisconnect = findViewById(R.id.iv_disconnect);
        viewLine1 = findViewById(R.id.view_line_1);
        llType = findViewById(R.id.ll_type);
        tvTypeValue = findViewById(R.id.tv_type_value);
        viewLine2 = findViewById(R.id.view_line_2);
        llName = findViewById(R.id.ll_name);
        etModifyName = findViewById(R.id.et_modify_name);
        llWheel = findViewById(R.id.ll_wheel);
        etWheelValue = findViewById(R.id.et_wheel_value);
        tvWheelUnit = findViewById(R.id.tv_wheel_unit);
        rlOpen = findViewById(R.id.rl_open);
        ivArrow = findViewById(R.id.iv_arrow);
        tvValue1 = findViewById(R.id.tv_value1);
        tvValue2 = findViewById(R.id.tv_value2);
        rvWheel = findViewById(R.id.rv_wheel);
        llTailLighting = findViewById(R.id.ll_tail_lighting);
        csLighting = findViewById(R.id.cs_lighting);
        csLaser = findViewById(R.id.cs_laser);
        tbTurn = findViewById(R.id.tb_turn);
        tbStop = findViewById(R.id.tb_stop);
        tbSync = findViewById(R.id.tb_sync);
        tvDeleteDevice = findViewById(R.id.tv_delete_device);
        csAdjust = findViewById(R.id.cs_adjust);
        ll1 = findViewById(R.id.ll_1);
        llSelect = findViewById(R.id.ll_select);
        llTurn = findViewById(R.id.ll_turn);
        llStop = findViewById(R.id.ll_stop);
        llSync = findViewById(R.id.ll_sync);
        llLock = findViewById(R.id.ll_lock);
        viewLockState = findViewById(R.id.view_lock_state);
        ivLockState = findViewById(R.id.iv_lock_state);
        tvLockState = findViewById(R.id.tv_lock_state);

        rlName = findViewById(R.id.rl_name);
        viewLine3 = findViewById(R.id.view_line_3);
        ivLoading = findViewById(R.id.iv_loading);

        llRadar = findViewById(R.id.ll_radar);
        csWarnShowMode = findViewById(R.id.cs_warn_show_mode);
        llWarnVoice = findViewById(R.id.ll_warn_voice);
        tbWarnVoice = findViewById(R.id.tb_warn_voice);
        llWarnShow = findViewById(R.id.ll_warn_show);
        tbWarnShow = findViewById(R.id.tb_warn_show);

        llBikeLight = findViewById(R.id.ll_bike_light);
        csBikeLightMode = findViewById(R.id.cs_bike_light_mode);
        llPower = findViewById(R.id.ll_power);
        etCrankValue = findViewById(R.id.et_crank_value);
        tvCrankUnit = findViewById(R.id.tv_crank_unit);

        llB1 = findViewById(R.id.ll_b1);
        viewReConnect = findViewById(R.id.view_re_connect);
        viewDisconnect = findViewById(R.id.view_disconnect);
        viewBottom = findViewById(R.id.view_bottom);

    }

    /**
     * Hides the soft keyboard on any touch event before normal dispatch, so a tap anywhere
     * dismisses the name or wheel keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the switch when it runs, not when it was posted, so the last state wins. The bean is
     * updated first because setCutEyeSensor takes the whole bean.
     */
    private final Runnable taillTurn = new Runnable() {
        @Override
        public void run() {
            sensorValueBean.setTurn(tbTurn.isChecked());
            CommandEntity commandEntity = BleCommandManager.setCutEyeSensor(sensorValueBean);
            sendCommandData(commandEntity);
        }
    };

    /**
     * Same debounced pattern as taillTurn, for the stop switch.
     */
    private final Runnable taillStop = new Runnable() {
        @Override
        public void run() {
            sensorValueBean.setStop(tbStop.isChecked());
            CommandEntity commandEntity = BleCommandManager.setCutEyeSensor(sensorValueBean);
            sendCommandData(commandEntity);
        }
    };

    /**
     * Same debounced pattern, for the sync switch.
     */
    private final Runnable taillSync = new Runnable() {
        @Override
        public void run() {
            sensorValueBean.setSync(tbSync.isChecked());
            CommandEntity commandEntity = BleCommandManager.setCutEyeSensor(sensorValueBean);
            sendCommandData(commandEntity);
        }
    };

    /**
     * The switch is stored as 1 or 0, the same encoding updateRadarView compares against, before
     * the whole bean is sent through setRadarSensor.
     */
    private final Runnable radarWarnShow = new Runnable() {
        @Override
        public void run() {
            sensorValueBean.setWarnState(tbWarnShow.isChecked() ? 1 : 0);
            CommandEntity commandEntity = BleCommandManager.setRadarSensor(sensorValueBean);
            sendCommandData(commandEntity);
        }
    };

    /**
     * Same 1 or 0 encoding and send as radarWarnShow, for the voice switch.
     */
    private final Runnable radarWarnVoice = new Runnable() {
        @Override
        public void run() {
            sensorValueBean.setWarnVoiceState(tbWarnVoice.isChecked() ? 1 : 0);
            CommandEntity commandEntity = BleCommandManager.setRadarSensor(sensorValueBean);
            sendCommandData(commandEntity);
        }
    };

    /**
     * Sensor list updates refresh the screen through updateUI on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devSensorUpdateEvent(DevSensorUpdateEvent devSensorUpdateEvent) {
        updateUI();
    }

    /**
     * The screen stays open only while Bluetooth is on and DeviceController reports status 2; any
     * other status change closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent devStatusChangeEvent) {
        if (isBlueEnable()) {
            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                return;
            }
        }
        finish();
    }

    /**
     * Reacts only when the deleted key is this sensor; dialogs are closed first so none stays
     * showing over the finishing activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delDevSensorEvent(DelDevSensorEvent delDevSensorEvent) {
        if (delDevSensorEvent != null) {
            if (sensorValueBean != null && sensorValueBean.getSensorKey() == delDevSensorEvent.getSensorKey()) {
                closeAllDialog();
                finish();
            }
        }
    }

    /**
     * Reported length is in half units, so 345 becomes 172.5. Locale.US keeps a dot as the decimal
     * mark, which Double.parseDouble in showCrankLenDialog can read back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void powerCrankLenEvent(PowerCrankLenEvent powerCrankLenEvent) {
        if (powerCrankLenEvent != null) {
            float len = powerCrankLenEvent.getLen() / 2f;
            etCrankValue.setText(String.format(Locale.US, "%.1f", len));
            String wheelUnit = UnitConversionUtil.getWheelUnit();
            tvCrankUnit.setText(wheelUnit);
        }
    }

    /**
     * A result of 1 shows the success text; any other value shows the failure text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void powerCrankLenSetEvent(PowerCrankLenSetEvent powerCrankLenSetEvent) {
        if (powerCrankLenSetEvent != null) {
            int result = powerCrankLenSetEvent.getResult();
            if (result == 1) {
                showCommonTipDialog(getResString(R.string.set_ok));
            } else {
                showCommonTipDialog(getResString(R.string.set_fail));
            }
        }
    }

    /**
     * The tip closes after 1 s by itself; removing the pending close first restarts that timer
     * when another result arrives.
     */
    private void showCommonTipDialog(String str) {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setNoBtn();
        commonTipDialog.setContent(str);
        commonTipDialog.show();
        handler.removeCallbacks(closeCommonDialog);
        handler.postDelayed(closeCommonDialog, 1_000);
    }

    private final Runnable closeCommonDialog = new Runnable() {
        @Override
        public void run() {
            closeDialogSafety(commonTipDialog);
        }
    };

    /**
     * Closes each dialog field through closeDialogSafety, which is passed dialogs that may be null
     * or never shown.
     */
    private void closeAllDialog() {
        closeDialogSafety(lightDialog);
        closeDialogSafety(laserDialog);
        closeDialogSafety(warnShowModeDialog);
        closeDialogSafety(bikeLightModeDialog);
        closeDialogSafety(crankLenDialog);
        closeDialogSafety(commonTipDialog);
    }

    /**
     * Opens the picker at the current length. On confirm it joins the two parts as "i.j" and sends
     * twice that as an int, so 172 and 5 give "172.5" and then 345, matching the halving in
     * powerCrankLenEvent.
     */
    private void showCrankLenDialog() {
        String strLen = etCrankValue.getText().toString();
        if (TextUtils.isEmpty(strLen)) {
            return;
        }
        double v = Double.parseDouble(strLen);
        crankLenDialog = new CrankLenDialog(this, v);
        crankLenDialog.setCallback(new CrankLenDialog.Callback() {
            @Override
            public void onVal(int i, int j) {
                etCrankValue.setText(i + "." + j);
                String strLen = etCrankValue.getText().toString();
                if (TextUtils.isEmpty(strLen)) {
                    return;
                }
                double len = Double.parseDouble(strLen);
                // The int cast drops any fraction left after doubling; a single decimal digit of
                // .5 doubles to a whole number.
                int length = (int) (len * 2);
                BleClient.setPowerCrankLen(sensorValueBean.getSensorKey(), length);
            }
        });
        crankLenDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the lock spinner so the animation does not outlive the view.
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        // Drops all pending debounced sends, delayed crank reads and timers so none run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        closeAllDialog();
        // Guarded because registration only happens in onCreate; unregistering stops further
        // events reaching this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
