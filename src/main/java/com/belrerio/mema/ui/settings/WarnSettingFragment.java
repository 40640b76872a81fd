/*
 * Shows and edits a rider's alert limits and, on some devices, a drink-water reminder, saving each
 * change locally and pushing it to the connected device over BLE. Six WarningView rows are filled
 * from one WarningEntity loaded on first visibility. Each row's callbacks change that shared
 * entity, save it, then call sendDataToDevice with the row's type code 1–6, which reads the entity
 * back. The drink-water block works from a DrinkWaterSetting held in the view model: an observer
 * redraws the controls, and user input edits that same object and sends it with
 * BleClient.setDrinkWater. initView must run before onFragmentFirstVisible, since the latter uses
 * the views it binds.
 */
package com.belrerio.mema.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.DrinkWaterSetting;
import com.belrerio.mema.customview.WarningView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.dialog.WarningDistanceDialog;
import com.belrerio.mema.dialog.WarningTimeDialog;
import com.belrerio.mema.utils.UnitConversionUtil;

public class WarnSettingFragment extends BaseFragment {
    private WarningView wvTime;

    private View viewLine1;
    private WarningView wvDistance;
    private View viewLine2;
    private WarningView twvSpeed;
    private WarningView twvCadence;
    private WarningView twvHr;
    private WarningView twvPower;
    /**
     * Kept so onDestroyView can close it if it is still showing; stays null until the distance
     * dialog is first opened.
     */
    private WarningDistanceDialog warningDistanceDialog;


    /**
     * Shared by all six rows' callbacks and edited in place, so sendDataToDevice sees the newest
     * value and each database write saves every field together.
     */
    private WarningEntity mWarningEntity;

    private String mac;
    /**
     * Decides which rows are shown and whether the drink-water controls are wired at all.
     */
    private String productNo;

    private LinearLayout llDrinkWater;
    private ToggleButton tbDrinkSwitch;
    private LinearLayout llType;
    private RadioGroup rbType;
    private RadioButton rbTime;
    private RadioButton rbDistance;

    private TextView tvTypeValue;
    /**
     * Kept so onDestroyView can close it; stays null until the time dialog is first opened.
     */
    private WarningTimeDialog warningTimeDialog;
    /**
     * True only while updateDrinkWater is filling the controls from code, so the switch and radio
     * listeners can tell that change apart from user input.
     */
    private boolean isUpdatingDrinkWater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_warn_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Without arguments, mac and productNo stay null, and productNo goes to the DeviceHelper
        // checks as it is.
        if (getArguments() != null) {
            mac = getArguments().getString("mac");
            productNo = getArguments().getString("productNo");
        }

        //1. 读取提醒设置数据
        mWarningEntity = DbUtils.queryWarningEntity(getUserId());
        //时间提醒
        timeView();
        //里程提醒
        distanceView();
        //最大速度
        speedView();
        //最大踏频（俗称圈频）
        cadenceView();
        //最大心率
        hrView();
        //最大功率
        powerView();
//        新设备UI 隐藏时间和里程[E1设备显示饮水提醒、隐藏最大功率，其他显示最大功率；L2,L2Plus,S2 不显示饮水]
        if (DeviceHelper.isNewDevice(productNo)) {
            // In both branches the time and distance rows and their divider lines are removed and
            // the drink-water block is shown; E1 also hides the power row, while every other new
            // device shows it.
            if (DeviceHelper.isE1Device(productNo)) {
                wvTime.setVisibility(View.GONE);
                wvDistance.setVisibility(View.GONE);
                twvPower.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);

                llDrinkWater.setVisibility(View.VISIBLE);
            } else {
                wvTime.setVisibility(View.GONE);
                wvDistance.setVisibility(View.GONE);
                twvPower.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);

                llDrinkWater.setVisibility(View.VISIBLE);
            }
            // Only new devices get the drink-water listeners and observer; for other devices the
            // block keeps the visibility set in the layout.
            drinkWaterView();

            // INVISIBLE rather than GONE hides the block for these models but keeps its space; the
            // listeners registered just above stay in place.
            if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {
                llDrinkWater.setVisibility(View.INVISIBLE);
            }
        }
    }

    //时间提醒
    private void timeView() {
        wvTime.setTitle(getString(R.string.time_goal), new WarningView.WarningViewListener() {
            @Override
            public void warningValueCallback(int value) {
                // The value is stored unscaled; sendDataToDevice multiplies it by 60, so a value
                // of 30 goes to the device as 1800.
                mWarningEntity.setTimeValue(value);
                DbUtils.updateWarningEntity(mWarningEntity);
                // The setter must run first, because sendDataToDevice takes only the type code and
                // reads the value back from mWarningEntity.
                sendDataToDevice(1);
            }

            @Override
            public void warningToggleCallback(boolean isCheck) {
                // Checked maps to 1 and unchecked to 0, the same flag form used by every row's
                // switch.
                if (isCheck) {
                    mWarningEntity.setTimeSwitch(1);
                } else {
                    mWarningEntity.setTimeSwitch(0);
                }
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(1);
            }
        });
        // The third argument is the row's type code, the same number its callbacks pass to
        // sendDataToDevice.
        wvTime.setWarningData(mWarningEntity.getTimeValue(), mWarningEntity.getTimeSwitch(), 1);
    }

    private void distanceView() {
        wvDistance.setTitle(getString(R.string.distance_warning), new WarningView.WarningViewListener() {
            @Override
            public void warningValueCallback(int value) {
                // The reported number is converted with distance2m before it is stored, so the
                // entity and the device get the converted figure, not the view's number.
                mWarningEntity.setDistanceValue(UnitConversionUtil.distance2m(value));
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(2);
            }

            @Override
            public void warningToggleCallback(boolean isCheck) {
                if (isCheck) {
                    mWarningEntity.setDistanceSwitch(1);
                } else {
                    mWarningEntity.setDistanceSwitch(0);
                }
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(2);
            }
        });
        wvDistance.setWarningData(mWarningEntity.getDistanceValue(), mWarningEntity.getDistanceSwitch(), 2);
    }

    private void speedView() {
        twvSpeed.setTitle(getString(R.string.speed_warning), new WarningView.WarningViewListener() {
            @Override
            public void warningValueCallback(int value) {
                // speed2Data converts the reported speed before it is stored; sendDataToDevice
                // then sends the stored figure unchanged.
                mWarningEntity.setMaxSpeedValue(UnitConversionUtil.speed2Data(value));
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(3);
            }

            @Override
            public void warningToggleCallback(boolean isCheck) {
                if (isCheck) {
                    mWarningEntity.setMaxSpeedSwitch(1);
                } else {
                    mWarningEntity.setMaxSpeedSwitch(0);
                }
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(3);
            }
        });
        twvSpeed.setWarningData(mWarningEntity.getMaxSpeedValue(), mWarningEntity.getMaxSpeedSwitch(), 3);
    }

    private void cadenceView() {
        twvCadence.setTitle(getString(R.string.cadence_warning), new WarningView.WarningViewListener() {
            @Override
            public void warningValueCallback(int value) {
                // Cadence, heart-rate and power values are stored and sent exactly as the view
                // reports them.
                mWarningEntity.setMaxCadenceValue(value);
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(4);
            }

            @Override
            public void warningToggleCallback(boolean isCheck) {
                if (isCheck) {
                    mWarningEntity.setMaxCadenceSwitch(1);
                } else {
                    mWarningEntity.setMaxCadenceSwitch(0);
                }
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(4);
            }
        });
        twvCadence.setWarningData(mWarningEntity.getMaxCadenceValue(), mWarningEntity.getMaxCadenceSwitch(), 4);
    }

    private void hrView() {
        twvHr.setTitle(getString(R.string.heart_warning), new WarningView.WarningViewListener() {
            @Override
            public void warningValueCallback(int value) {
                mWarningEntity.setMaxHeartValue(value);
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(5);
            }

            @Override
            public void warningToggleCallback(boolean isCheck) {
                if (isCheck) {
                    mWarningEntity.setMaxHeartSwitch(1);
                } else {
                    mWarningEntity.setMaxHeartSwitch(0);
                }
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(5);
            }
        });
        twvHr.setWarningData(mWarningEntity.getMaxHeartValue(), mWarningEntity.getMaxHeartSwitch(), 5);
    }

    private void powerView() {
        twvPower.setTitle(getString(R.string.power_warning), new WarningView.WarningViewListener() {
            @Override
            public void warningValueCallback(int value) {
                mWarningEntity.setMaxPowerValue(value);
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(6);
            }

            @Override
            public void warningToggleCallback(boolean isCheck) {
                if (isCheck) {
                    mWarningEntity.setMaxPowerSwitch(1);
                } else {
                    mWarningEntity.setMaxPowerSwitch(0);
                }
                DbUtils.updateWarningEntity(mWarningEntity);
                sendDataToDevice(6);
            }
        });
        twvPower.setWarningData(mWarningEntity.getMaxPowerValue(), mWarningEntity.getMaxPowerSwitch(), 6);
    }

//    饮水设置

    private void drinkWaterView() {
        // The switch, type and dialog listeners below read the current value each time they run,
        // and do nothing if it is still null then.
        // The controls are filled before the listeners are registered, so the initial setChecked
        // calls do not send the setting straight back.
        updateDrinkWater(deviceViewModel.getDrinkWaterSetting().getValue());
        //数据更新
         deviceViewModel.getDrinkWaterSetting().observe(this, drinkWaterSetting1 -> {
             // Observed with this fragment as lifecycle owner, so the observer is removed when the
             // fragment is destroyed; each new value goes through updateDrinkWater and its guard.
             updateDrinkWater(drinkWaterSetting1);
         });
        //开关
        tbDrinkSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The view model's current object is edited in place and sent. Nothing here sets it
            // back on the LiveData, so tvTypeValue and the llType visibility change only when
            // updateDrinkWater runs again.
            DrinkWaterSetting drinkWaterSetting = deviceViewModel.getDrinkWaterSetting().getValue();
            if (null == drinkWaterSetting || isUpdatingDrinkWater) {
                return;
            }
            if (isChecked) {
                drinkWaterSetting.setEnable(1);
            } else {
                drinkWaterSetting.setEnable(0);
            }
            BleClient.setDrinkWater(drinkWaterSetting);
        });

        //类型选择
        rbType.setOnCheckedChangeListener((radioGroup, checkId) -> {
            DrinkWaterSetting drinkWaterSetting = deviceViewModel.getDrinkWaterSetting().getValue();
            if (null == drinkWaterSetting || isUpdatingDrinkWater) {
                return;
            }
            // R.id.rb_time selects type 1; any other id, including -1 from a cleared group,
            // selects 0, which updateDrinkWater shows as distance.
            if (checkId == R.id.rb_time) {
                drinkWaterSetting.setType(1);
            } else {
                drinkWaterSetting.setType(0);
            }

            BleClient.setDrinkWater(drinkWaterSetting);
        });

        //弹框设置
        llType.setOnClickListener(view -> {
            // The dialog follows the radio button's state, which updateDrinkWater sets from the
            // setting's type, so the two agree once a value has been drawn.
            if (rbTime.isChecked()) {
                showTimeDialog(deviceViewModel.getDrinkWaterSetting().getValue());
            } else {
                showDistanceDialog(deviceViewModel.getDrinkWaterSetting().getValue());
            }
        });
    }

    private void updateDrinkWater(DrinkWaterSetting value) {
        // With no setting yet, the controls keep their layout defaults and the guard flag is left
        // untouched.
        if (null == value) {
            return;
        }
        // Raised around the setChecked calls so the switch and radio listeners return early
        // instead of sending the same setting back to the device.
        isUpdatingDrinkWater = true;
        // Only enable == 1 counts as on and shows the interval row; any other value hides it.
        if (value.getEnable() == 1) {
            //on
            tbDrinkSwitch.setChecked(true);
            llType.setVisibility(View.VISIBLE);
        } else {
            tbDrinkSwitch.setChecked(false);
            llType.setVisibility(View.GONE);
        }
        if (value.getType() == 1) {
            //time
            rbTime.setChecked(true);
            // The stored time goes through timeToHM and gets a fixed h:m label, while the distance
            // branch takes its unit text from getUnit.
            String h_m = UnitConversionUtil.timeToHM(value.getTime()) + " h:m";
            tvTypeValue.setText(h_m);
        } else {
            //distance
            rbDistance.setChecked(true);
            String meter = UnitConversionUtil.distance2Int(value.getDistance()) + UnitConversionUtil.getUnit();
            tvTypeValue.setText(meter);
        }
        isUpdatingDrinkWater = false;
    }

    /**
     * 展示时间弹框
     */
    private void showTimeDialog(DrinkWaterSetting value) {
        if (null == value) return;
        // Integer division drops the remainder: a stored 5430 opens the dialog at 90 and, if
        // confirmed unchanged, is sent back as 5400.
        int minutes = value.getTime() / 60;
        warningTimeDialog = new WarningTimeDialog(context, minutes);
        warningTimeDialog.setOnConfirmListener(result -> {
            // The captured object is the one read when the dialog opened; it is edited in place
            // and sent whole, so its enable and type fields go out with the new time.
            value.setTime(result * 60);
            BleClient.setDrinkWater(value );
        });
        warningTimeDialog.show();
    }

    /**
     * 展示距离弹框
     */
    private void showDistanceDialog(DrinkWaterSetting value) {
        if (null == value) return;
        // distance2Int gives the number shown in the dialog, and distance2m converts the confirmed
        // result back before it is stored and sent.
        int meterOrKM = UnitConversionUtil.distance2Int(value.getDistance());
        warningDistanceDialog = new WarningDistanceDialog(context, meterOrKM);
        warningDistanceDialog.setDistanceDialogListener(result -> {
            value.setDistance(UnitConversionUtil.distance2m(result));
            BleClient.setDrinkWater(value);
        });
        warningDistanceDialog.show();
    }

    /**
     * @param warningType 提醒类型
     */
    private void sendDataToDevice(int warningType) {
        // warningType both picks which entity fields are read and is sent to the device as the
        // reminder type; numbers outside 1–6 send nothing.
        switch (warningType) {
            case 1:
//                时间提醒更新
                BleClient.setWarningReminder(mWarningEntity.getTimeSwitch(),warningType, mWarningEntity.getTimeValue() * 60);
                break;
            case 2:
//                距离提醒更新
                BleClient.setWarningReminder(mWarningEntity.getDistanceSwitch(), warningType, mWarningEntity.getDistanceValue());
                break;
            case 3:
                //速度
                BleClient.setWarningReminder(mWarningEntity.getMaxSpeedSwitch(), warningType, mWarningEntity.getMaxSpeedValue());
                break;
            case 4:
//                踏频
                BleClient.setWarningReminder(mWarningEntity.getMaxCadenceSwitch(), warningType, mWarningEntity.getMaxCadenceValue());
                break;
            case 5:
//                心率
                BleClient.setWarningReminder(mWarningEntity.getMaxHeartSwitch(), warningType, mWarningEntity.getMaxHeartValue());
                break;
            case 6:
//                功率
                BleClient.setWarningReminder(mWarningEntity.getMaxPowerSwitch(), warningType, mWarningEntity.getMaxPowerValue());
                break;
            default:
                break;
        }
    }

    private void initView(View view) {
        // Every field bound here is used in onFragmentFirstVisible, so this must run from
        // onCreateView before the fragment first becomes visible.
        wvTime = view.findViewById(R.id.wv_time);
        viewLine1 = view.findViewById(R.id.view_line_1);

        wvDistance = view.findViewById(R.id.wv_distance);
        viewLine2 = view.findViewById(R.id.view_line_2);

        twvSpeed = view.findViewById(R.id.twv_speed);
        twvCadence = view.findViewById(R.id.twv_cadence);
        twvHr = view.findViewById(R.id.twv_hr);
        twvPower = view.findViewById(R.id.twv_power);

        llDrinkWater = view.findViewById(R.id.ll_drink_water);
        tbDrinkSwitch = view.findViewById(R.id.tb_drink_switch);
        llType = view.findViewById(R.id.ll_type);
        rbType = view.findViewById(R.id.rb_type);
        rbTime = view.findViewById(R.id.rb_time);
        rbDistance = view.findViewById(R.id.rb_distance);
        tvTypeValue = view.findViewById(R.id.tv_type_value);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes dialogs that may still be showing so they do not outlive the view; either field
        // is still null if its dialog was never opened.
        closeDialogSafety(warningTimeDialog);
        closeDialogSafety(warningDistanceDialog);
    }
}
