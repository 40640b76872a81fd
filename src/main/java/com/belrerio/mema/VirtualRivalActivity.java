/*
 * Edits the settings of a virtual rival on a connected device: a distance, an optional time or
 * speed goal, and a start/stop state. The settings live in one VirtualRivalInfo held by
 * deviceViewModel. onCreate asks the device for it with BleClient.queryVirtualRival, and
 * updateView draws each new value the view model delivers. Each user action changes that same
 * object in place and sends the whole object with BleClient.setVirtualRival. The type field is a
 * bit set in which 0x80 is a time goal, 0x40 a speed goal and 0 no goal.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.VirtualRivalInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.WarningDistanceDialog;
import com.belrerio.mema.dialog.WarningSpeedDialog;
import com.belrerio.mema.dialog.WarningTimeDialog;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.utils.UnitConversionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VirtualRivalActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    private RadioGroup rbGoal;

    private RadioButton rbTime;

    private RadioButton rbSpeed;

    private TextView tvValue;

    private RadioGroup rgDistance;

    private RadioButton rbDistance1;

    private RadioButton rbDistance2;

    private RadioButton rbDistance3;

    private ToggleButton tbGoal;

    private LinearLayout llPlay;

    private ImageView ivDistanceCus;
    private TextView tvStart;
    private View viewContent;

    /**
     * Mirrors bit 0x20 of the type. updateView sets it from device data and the start button flips
     * it.
     */
    private boolean isStart;
    /**
     * True only while updateView runs, so drawing device data through setChecked is not sent
     * straight back by the goal listeners.
     */
    private boolean isUpdatingView;
    private WarningTimeDialog warningTimeDialog;
    private WarningSpeedDialog warningSpeedDialog;
    private WarningDistanceDialog warningDistanceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vittual_rival);

        initView();
        ctvTitle.setBackClick(this);
        // Every listener below reads the current instance from the view model when it runs, and
        // returns without doing anything if it is null.
        // The preset distances are 16000 and 40000 in stored units, shown converted to the user's
        // unit.
        rbDistance1.setText(UnitConversionUtil.distance2Int(16000) + UnitConversionUtil.getUnit());
        rbDistance2.setText(UnitConversionUtil.distance2Int(40000) + UnitConversionUtil.getUnit());
        // Draws the current value at once, before the listeners exist; a null value leaves the
        // layout defaults until the observer delivers one.
        updateView(deviceViewModel.getVirtualRivalInfo().getValue());
        // updateView calls setChecked. A state change there fires the listeners below; the goal
        // radio and toggle ignore it while isUpdatingView is set.
        deviceViewModel.getVirtualRivalInfo().observe(this, info -> {
            updateView(info);
        });

        // Switching the goal on assigns type 0x80 or 0x40 according to the goal radio, and
        // switching it off assigns 0. The whole type is replaced, so any other bit such as 0x20 is
        // cleared.
        tbGoal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VirtualRivalInfo virtualRivalInfo = deviceViewModel.getVirtualRivalInfo().getValue();
            if (virtualRivalInfo == null || isUpdatingView)
                return;
            if(isChecked){
                if (rbTime.isChecked()){
                    virtualRivalInfo.setType(0x80);
                } else {
                    virtualRivalInfo.setType(0x40);
                }
            } else {
                virtualRivalInfo.setType(0);
            }
            BleClient.setVirtualRival(virtualRivalInfo);
        });

        // The two presets store 16000 or 40000. The custom option keeps the stored distance and
        // only updates its icon and label. The info is sent in every case.
        rgDistance.setOnCheckedChangeListener((group, checkedId) -> {
            VirtualRivalInfo virtualRivalInfo = deviceViewModel.getVirtualRivalInfo().getValue();
            if (virtualRivalInfo == null)
                return;
            if(checkedId == R.id.rb_distance_1){
                virtualRivalInfo.setDistance(16000);
            } else if(checkedId == R.id.rb_distance_2){
                virtualRivalInfo.setDistance(40000);
            } else {
                ivDistanceCus.setImageResource(R.drawable.ic_distance_cus_white);
                rbDistance3.setText(UnitConversionUtil.distance2Int(virtualRivalInfo.getDistance()) + UnitConversionUtil.getUnit());
            }
            BleClient.setVirtualRival(virtualRivalInfo);
        });

        // Picking a goal replaces the type with 0x80 for time or 0x40 for speed, which also turns
        // the goal on if the type was 0.
        rbGoal.setOnCheckedChangeListener((group, checkedId) -> {
            VirtualRivalInfo virtualRivalInfo = deviceViewModel.getVirtualRivalInfo().getValue();
            if (virtualRivalInfo == null || isUpdatingView)
                return;
            if(checkedId == R.id.rb_time){
                virtualRivalInfo.setType(0x80);
            } else {
                virtualRivalInfo.setType(0x40);
            }
            BleClient.setVirtualRival(virtualRivalInfo);
        });

        // Opens the dialog for the goal shown, time when the time radio is checked and speed
        // otherwise. A null info makes the dialog methods return without showing anything.
        llPlay.setOnClickListener(v -> {
            if (rbTime.isChecked())
                showTimeDialog(deviceViewModel.getVirtualRivalInfo().getValue());
            else
                showWarnSpeedDialog(deviceViewModel.getVirtualRivalInfo().getValue());
        });

        // The custom distance radio opens the distance dialog on every click, even when it is
        // already checked.
        rbDistance3.setOnClickListener(v -> {
            showDistanceDialog(deviceViewModel.getVirtualRivalInfo().getValue());
        });

        // Flips between running and stopped. While running the controls are disabled and
        // viewContent is shown, the same state updateView draws for bit 0x20.
        tvStart.setOnClickListener(v -> {
            VirtualRivalInfo virtualRivalInfo = deviceViewModel.getVirtualRivalInfo().getValue();
            if (virtualRivalInfo == null)
                return;
            if(isStart){
                isStart = false;
                tvStart.setText(R.string.start);
                tvStart.setBackgroundResource(R.drawable.shape_main_40);
                rgDistance.setEnabled(true);
                rbGoal.setEnabled(true);
                tbGoal.setEnabled(true);
                rbDistance1.setEnabled(true);
                rbDistance2.setEnabled(true);
                rbDistance3.setEnabled(true);
                rbTime.setEnabled(true);
                rbSpeed.setEnabled(true);
                llPlay.setEnabled(true);
                viewContent.setVisibility(View.GONE);

                // Stopping writes type 0, which also clears the goal bits; this is the same value
                // the goal toggle sends when switched off.
                virtualRivalInfo.setType(0);
                BleClient.setVirtualRival(virtualRivalInfo);
            } else {
                isStart = true;
                tvStart.setText(R.string.end);
                tvStart.setBackgroundResource(R.drawable.shape_red_40);
                rgDistance.setEnabled(false);
                rbGoal.setEnabled(false);
                tbGoal.setEnabled(false);
                rbDistance1.setEnabled(false);
                rbDistance2.setEnabled(false);
                rbDistance3.setEnabled(false);
                rbTime.setEnabled(false);
                rbSpeed.setEnabled(false);
                llPlay.setEnabled(false);
                viewContent.setVisibility(View.VISIBLE);

                // bit 5 marks the rival as running
                virtualRivalInfo.setType(virtualRivalInfo.getType() | 0x20);
                // Starting keeps the goal bits, so a time goal 0x80 is sent as 0xA0 and a speed
                // goal 0x40 as 0x60.
                BleClient.setVirtualRival(virtualRivalInfo);
            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Nothing here reads a reply; the screen shows device data only through the view model
        // observer above.
        BleClient.queryVirtualRival();
    }

    /**
     * A distance of exactly 16000 or 40000 checks a preset, and any other value checks the custom
     * radio with its converted value as the label. A type of 0 turns the goal off and hides the
     * goal value and start button. Otherwise bit 0x40 selects the speed goal and any other nonzero
     * type the time goal. For example, 0x60 shows speed and running, and 0x80 shows time and
     * stopped.
     */
    private void updateView(VirtualRivalInfo virtualRivalInfo1) {
        if (virtualRivalInfo1 == null)
            return;
        isUpdatingView = true;
        if (virtualRivalInfo1.getDistance() == 16000) {
            rbDistance1.setChecked(true);
            ivDistanceCus.setImageResource(R.drawable.ic_distance_cus);
        } else if (virtualRivalInfo1.getDistance() == 40000) {
            rbDistance2.setChecked(true);
            ivDistanceCus.setImageResource(R.drawable.ic_distance_cus);
        } else {
            rbDistance3.setChecked(true);
            rbDistance3.setText(UnitConversionUtil.distance2Int(virtualRivalInfo1.getDistance()) + UnitConversionUtil.getUnit());
            ivDistanceCus.setImageResource(R.drawable.ic_distance_cus_white);
        }
        if(virtualRivalInfo1.getType() == 0){
            tbGoal.setChecked(false);
            llPlay.setVisibility(View.INVISIBLE);
            tvStart.setVisibility(View.INVISIBLE);
        } else {
            if(((virtualRivalInfo1.getType() >> 6) & 0x1) == 1){
                rbSpeed.setChecked(true);
                tvValue.setText(UnitConversionUtil.speed2Int(virtualRivalInfo1.getSpeed()) + UnitConversionUtil.getSpeedUnit());
            } else {
                rbTime.setChecked(true);
                tvValue.setText(UnitConversionUtil.timeToHM(virtualRivalInfo1.getTime()) + " h:m");
            }
            tbGoal.setChecked(true);
            llPlay.setVisibility(View.VISIBLE);
            tvStart.setVisibility(View.VISIBLE);
        }

        // The enable state of every control below depends on bit 0x20 alone, whatever the goal
        // bits are.
        isStart = ((virtualRivalInfo1.getType() >> 5) & 0x1) == 1;
        if (isStart){
            tvStart.setText(R.string.end);
            tvStart.setBackgroundResource(R.drawable.shape_red_40);
            rgDistance.setEnabled(false);
            rbGoal.setEnabled(false);
            tbGoal.setEnabled(false);
            rbDistance1.setEnabled(false);
            rbDistance2.setEnabled(false);
            rbDistance3.setEnabled(false);
            rbTime.setEnabled(false);
            rbSpeed.setEnabled(false);
            llPlay.setEnabled(false);
            viewContent.setVisibility(View.VISIBLE);
        } else {
            tvStart.setText(R.string.start);
            tvStart.setBackgroundResource(R.drawable.shape_main_40);
            rgDistance.setEnabled(true);
            rbGoal.setEnabled(true);
            tbGoal.setEnabled(true);
            rbDistance1.setEnabled(true);
            rbDistance2.setEnabled(true);
            rbDistance3.setEnabled(true);
            rbTime.setEnabled(true);
            rbSpeed.setEnabled(true);
            llPlay.setEnabled(true);
            viewContent.setVisibility(View.GONE);
        }
        // Cleared only at the end, so every setChecked above runs with the flag set.
        isUpdatingView = false;
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rbGoal = findViewById(R.id.rb_goal);
        rbTime = findViewById(R.id.rb_time);
        rbSpeed = findViewById(R.id.rb_speed);
        tvValue = findViewById(R.id.tv_value);
        rgDistance = findViewById(R.id.rg_distance);
        rbDistance1 = findViewById(R.id.rb_distance_1);
        rbDistance2 = findViewById(R.id.rb_distance_2);
        rbDistance3 = findViewById(R.id.rb_distance_3);
        tbGoal = findViewById(R.id.tb_goal);
        llPlay = findViewById(R.id.ll_play);
        ivDistanceCus = findViewById(R.id.iv_distance_cus);
        tvStart = findViewById(R.id.tv_start);
        viewContent = findViewById(R.id.view_content);
    }
    private void showTimeDialog(VirtualRivalInfo virtualRivalInfo) {
        if (virtualRivalInfo == null)
            return;
        // The dialog works in whole hours. A stored time of 150 opens as 2, and confirming 2
        // stores 120, so a remainder under 60 is lost once confirmed.
        warningTimeDialog = new WarningTimeDialog(this, virtualRivalInfo.getTime() / 60);
        // Writes to the object captured when the dialog opened, then sends it.
        warningTimeDialog.setOnConfirmListener(hour -> {
            virtualRivalInfo.setTime(hour * 60);
            BleClient.setVirtualRival(virtualRivalInfo);
        });
        warningTimeDialog.show();
    }

    /**
     * 速度目标设置
     */
    private void showWarnSpeedDialog(VirtualRivalInfo virtualRivalInfo) {
        if (virtualRivalInfo == null)
            return;
        // The dialog receives the stored speed unconverted, but its result numMax is in the
        // display unit. speed2Data converts numMax back before sending, and the label shows numMax
        // as chosen.
        warningSpeedDialog = new WarningSpeedDialog(this, virtualRivalInfo.getSpeed(), true);
        warningSpeedDialog.setSelectClickListener(numMax -> {
            virtualRivalInfo.setSpeed(UnitConversionUtil.speed2Data(numMax));
            tvValue.setText(numMax + UnitConversionUtil.getSpeedUnit());
            BleClient.setVirtualRival(virtualRivalInfo);
        });
        warningSpeedDialog.show();
    }

    /**
     * 距离目标设置
     */
    private void showDistanceDialog(VirtualRivalInfo virtualRivalInfo) {
        if (virtualRivalInfo == null)
            return;
        // The stored distance is converted to the display unit for the dialog. The chosen value is
        // converted back with distance2m before it is stored and sent.
        int value = UnitConversionUtil.distance2Int(virtualRivalInfo.getDistance());
        warningDistanceDialog = new WarningDistanceDialog(this, value);
        warningDistanceDialog.setDistanceDialogListener(distance -> {
            virtualRivalInfo.setDistance(UnitConversionUtil.distance2m(distance));
            rbDistance3.setText(distance + UnitConversionUtil.getUnit());
            BleClient.setVirtualRival(virtualRivalInfo);
        });
        warningDistanceDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // The screen stays open only when Bluetooth is enabled and the device status is 2; any
        // other status event closes it.
        if (isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2)
            return;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fields of dialogs that were never opened are still null when passed here.
        closeDialogSafety(warningTimeDialog);
        closeDialogSafety(warningSpeedDialog);
        closeDialogSafety(warningDistanceDialog);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
