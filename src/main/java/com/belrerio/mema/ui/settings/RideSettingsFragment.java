/*
 * Shows and edits a connected device's ride settings: the odometer, altitude, exercise goal, sport
 * mode, and the auto record, lap, page and stop options. Each setX method renders the current
 * value held by the shared deviceViewModel, observes it for later changes, then attaches the
 * listeners that change it. Toggle and radio changes edit the held setting object in place and
 * send it through BleClient. Clicks open dialogs whose confirm step does the same; odometer and
 * altitude also post the edited bean back so updateDeviceBean runs again. Setup runs once, on
 * first visibility, and the EventBus subscription lasts from then until onDestroyView.
 */
package com.belrerio.mema.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.AutoLapActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RideSettingsActivity;
import com.belrerio.mema.VirtualRivalActivity;
import com.belrerio.mema.WarningSettingActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.SportMode;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.AutoLapSetting;
import com.belrerio.mema.ble.bean.AutoPageSetting;
import com.belrerio.mema.ble.bean.AutoRecordSetting;
import com.belrerio.mema.ble.bean.AutoStopSetting;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.ble.bean.ExGoalSetting;
import com.belrerio.mema.ble.bean.SportModeSetting;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.dialog.AltitudeDialog;
import com.belrerio.mema.dialog.AutoPauseSpeedDialog;
import com.belrerio.mema.dialog.DistanceDialog;
import com.belrerio.mema.dialog.SportModeDialog;
import com.belrerio.mema.dialog.WarningDistanceDialog;
import com.belrerio.mema.dialog.WarningTimeDialog;
import com.belrerio.mema.eventbus.GetLapAddressEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 骑行设置
 */
public class RideSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host context, so this fragment must be attached to a
     * RideSettingsActivity; any other host fails that cast with a ClassCastException.
     */
    private RideSettingsActivity rideSettingsActivity;
    /**
     * The dialog fields hold the most recently shown dialog of each kind so onDestroyView can
     * close it; each show method replaces the field with a new instance.
     */
    private DistanceDialog distanceDialog;
    private AltitudeDialog altitudeDialog;
    private AutoPauseSpeedDialog autoPauseSpeedDialog;

    /**
     * CommSettingItemView rows show a value through setValue; dsOdo's text is also read back by
     * showOdoDialog.
     */
    private CommSettingItemView dsOdo,dsAltitude,dsTarget,dsRival,dsSportMode,viewAutoLapNew;
    private RadioButton rbTime,rbDistance,rbTimeLap,rbDistanceLap,rbPage1,rbPage2,rbPage3,rbPage4;
    private ToggleButton tbGoal,tbAutoRecord,tbAutoPage,tbAutoLap,tbAutoStop;
    private TextView tvGoalValue,tvGoalValueLap,tvGoalPause;
    private RadioGroup rbGoal,rbGoalPage,rgGoalLap;
    private View llGoalLap,llGoalPage;
    private LinearLayout llGoal;
    private RelativeLayout viewAutoRecord,viewAutoLap,viewAutoPage,viewAutoStop;
    private RelativeLayout llGoalPause;
    private View viewLine1,viewLine2,viewSpace;
    private RelativeLayout viewGoal;

    /**
     * Sport modes offered for this device, built by setSportMode and read by updateSportMode and
     * the sport mode dialog; the list order is the display order.
     */
    private List<SportMode> sportModeList;

    /**
     * The goal dialogs and the auto lap dialogs share these two fields, so only the latest time or
     * distance dialog is tracked for closing.
     */
    private WarningDistanceDialog warningDistanceDialog;
    private WarningTimeDialog warningTimeDialog;
    private SportModeDialog sportModeDialog;


    /**
     * Both come from the fragment arguments and stay null when no arguments were given; productNo
     * picks the device-specific branches all through this class.
     */
    private String mac;
    private String productNo;

    /**
     * Stores the host activity so the altitude dialog's permission callback can ask it to check
     * location permissions.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        rideSettingsActivity=(RideSettingsActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view=inflater.inflate(R.layout.fm_ride_settings,container,false);
        initView(view);
        return view;
    }

    /**
     * Runs the whole setup once: it reads the arguments, sets visibility for the device model,
     * renders each setting group, attaches click listeners, and registers for events.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The arguments must be read first, because every later DeviceHelper check and the
        // odometer cap depend on productNo.
        if(getArguments()!=null){
            mac=getArguments().getString("mac");
            productNo=getArguments().getString("productNo");
        }
        // Shows or hides the whole group of newer features as one unit; the model checks below run
        // afterwards and can hide parts of it again.
        if (!DeviceController.getInstance().isOldE1Device()) {
            dsSportMode.setVisibility(View.VISIBLE);
            viewAutoRecord.setVisibility(View.VISIBLE);
            viewAutoLap.setVisibility(View.VISIBLE);
            viewAutoPage.setVisibility(View.VISIBLE);
            llGoalLap.setVisibility(View.VISIBLE);
            llGoalPage.setVisibility(View.VISIBLE);
            viewAutoStop.setVisibility(View.VISIBLE);
        }else {
            dsSportMode.setVisibility(View.GONE);
            viewAutoRecord.setVisibility(View.GONE);
            viewAutoLap.setVisibility(View.GONE);
            viewAutoPage.setVisibility(View.GONE);
            llGoalLap.setVisibility(View.GONE);
            llGoalPage.setVisibility(View.GONE);
            viewAutoStop.setVisibility(View.GONE);
        }
        // Each setter renders the current value before it attaches its listeners, so the first
        // render of a toggle or radio button does not itself send a BLE command.
        setOdoAndAltitude();
        setExGoal();
        setSportMode();
        setAutoRecord();
        setAutoLap();
        setAutoPage();
        setAutoStop();
        //点击事件监听
        dsOdo.setOnClickListener(this);
        dsAltitude.setOnClickListener(this);
        dsTarget.setOnClickListener(this);
        dsRival.setOnClickListener(this);
        llGoalPause.setOnClickListener(this);
        if (DeviceHelper.isL1Device(productNo)) {
            //L1 虚拟竞速支持在设备上展示
            dsRival.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isL2Device(productNo)||DeviceHelper.isL2PlusDevice(productNo)||DeviceHelper.isS2Device(productNo)){
            viewGoal.setVisibility(View.GONE);
            dsRival.setVisibility(View.GONE);
            llGoal.setVisibility(View.GONE);
            dsSportMode.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
            viewSpace.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isL3Device(productNo)){
            viewGoal.setVisibility(View.GONE);
            llGoal.setVisibility(View.GONE);
            dsRival.setVisibility(View.GONE);
            dsSportMode.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            viewSpace.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isL4Device(productNo)){
            viewGoal.setVisibility(View.GONE);
            llGoal.setVisibility(View.GONE);
            dsRival.setVisibility(View.GONE);
            dsSportMode.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            viewSpace.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isM22Device(productNo)){
            viewGoal.setVisibility(View.GONE);
            llGoal.setVisibility(View.GONE);
            dsRival.setVisibility(View.GONE);
            dsSportMode.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            viewSpace.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isS1Device(productNo)){
            viewGoal.setVisibility(View.GONE);
            llGoal.setVisibility(View.GONE);
            dsRival.setVisibility(View.GONE);
            dsSportMode.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            viewSpace.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isG1Device(productNo)){
            dsRival.setVisibility(View.VISIBLE);
        }

        // This runs after the device checks above. For new-lap devices it hides viewAutoLap and
        // llGoalLap; otherwise it keeps the old-E1 hiding and the lap state from updateAutoLap.
        if(DeviceController.getInstance().isNewLap()){
            viewAutoLap.setVisibility(View.GONE);
            llGoalLap.setVisibility(View.GONE);
            viewAutoLapNew.setVisibility(View.VISIBLE);
        }else {
            viewAutoLapNew.setVisibility(View.GONE);
            viewAutoLap.setVisibility(DeviceController.getInstance().isOldE1Device() ? View.GONE : View.VISIBLE);
            llGoalLap.setVisibility(!DeviceController.getInstance().isOldE1Device() && tbAutoLap.isChecked() ? View.VISIBLE : View.GONE);
        }
        viewAutoLapNew.setOnClickListener(this);
        // Asks for the phone's current location; the GetLocationEvent handler below uses the
        // result to fill in the altitude dialog if it is open.
        LocationHelper.getInstance().getCurLocation();
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 总里程与海拔
     */
    private void setOdoAndAltitude(){
        // Renders whatever value the LiveData already holds, then observes it with this fragment
        // as lifecycle owner so later changes, such as those posted by the odometer and altitude
        // dialogs, re-render the rows.
        updateDeviceBean(deviceViewModel.getDeviceSettingBean().getValue());
        deviceViewModel.getDeviceSettingBean().observe(this, this::updateDeviceBean);
    }

    /**
     * Formats the odometer and altitude rows from the device bean; a null bean leaves both rows as
     * they were.
     */
    private void updateDeviceBean(DeviceSettingBean deviceSettingBean){
        if(deviceSettingBean == null){
           return;
        }
        // distance2Int converts the stored odometer into whole display units for the user's unit
        // system; the result is then capped per unit system and model before display.
        final int distance2Int = UnitConversionUtil.distance2Int(deviceSettingBean.getOdo());
        final int unit = UserInfoHelper.getInstance().getUnit();
        if(unit== Unit.METRIC.value){
            // L3, L4, S1 and M22 get the lower cap. For example, on an L3 in metric a converted
            // value of 25000 is shown as 19999 followed by the km string, and 15000 is shown
            // unchanged.
            if(DeviceHelper.isL3Device(productNo)||DeviceHelper.isL4Device(productNo)||DeviceHelper.isS1Device(productNo)||DeviceHelper.isM22Device(productNo)) {
                if(distance2Int>19999){
                    dsOdo.setValue("19999"+ getString(R.string.unit_km));
                }else {
                    dsOdo.setValue(distance2Int + getString(R.string.unit_km));
                }
            }else {
                if(distance2Int>999999){
                    dsOdo.setValue("999999"+ getString(R.string.unit_km));
                }else {
                    dsOdo.setValue(distance2Int + getString(R.string.unit_km));
                }
            }
        }else {
            // Imperial uses the same split by model with mile caps of 12426 and 621371. A
            // converted 700000 on an L1 shows as 621371 followed by the mile string.
            if(DeviceHelper.isL3Device(productNo)||DeviceHelper.isL4Device(productNo)||DeviceHelper.isS1Device(productNo)||DeviceHelper.isM22Device(productNo)) {
                if(distance2Int>12426){
                    dsOdo.setValue("12426"+ getString(R.string.unit_mile));
                }else {
                    dsOdo.setValue(distance2Int + getString(R.string.unit_mile));
                }
            }else {
                if(distance2Int>621371){
                    dsOdo.setValue("621371"+ getString(R.string.unit_mile));
                }else {
                    dsOdo.setValue(distance2Int + getString(R.string.unit_mile));
                }
            }
        }
        // The stored altitude is divided by 100 before conversion, so a stored 12345 is passed as
        // 123.45f; altitudeSetting returns the value and unit string that are joined for display.
        final UnitBean unitBean = UnitConversionUtil.altitudeSetting(deviceSettingBean.getAltitude()/100f);
        final String altitude = unitBean.getValue() + unitBean.getUnit();
        dsAltitude.setValue(altitude);
    }

    /**
     * 运动目标===================================
     */
    private void setExGoal(){
        // Renders the goal state, then observes later goal changes in the same way as
        // setOdoAndAltitude.
        updateExGoal(deviceViewModel.getExGoalSetting().getValue());
        deviceViewModel.getExGoalSetting().observe(this, this::updateExGoal);
        //开关
        tbGoal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The held ExGoalSetting is edited in place and sent as a whole; nothing is sent while
            // the view model has no goal yet.
            final ExGoalSetting exGoalSetting = deviceViewModel.getExGoalSetting().getValue();
            if(exGoalSetting == null){
                return;
            }
            // isEnable is sent as 1 for on and 0 for off, matching the encoding that updateExGoal
            // reads.
            if(isChecked){
                exGoalSetting.setIsEnable(1);
            }else {
                exGoalSetting.setIsEnable(0);
            }
            BleClient.setExGoal(exGoalSetting);
        });
        //距离或时间
        rbGoal.setOnCheckedChangeListener((group, checkedId) -> {
            // remainType 1 means time and 0 means distance; any checked id other than rb_time
            // counts as distance.
            final ExGoalSetting exGoalSetting = deviceViewModel.getExGoalSetting().getValue();
            if(exGoalSetting == null){
                return;
            }
            if(checkedId == R.id.rb_time){
                exGoalSetting.setRemainType(1);
            }else {
                exGoalSetting.setRemainType(0);
            }
            BleClient.setExGoal(exGoalSetting);
        });
        // Clicking the goal row opens the time or distance dialog, picked in onClick by the radio
        // button state.
        llGoal.setOnClickListener(this);
    }

    /**
     * Syncs the goal views from a setting: isEnable 1 checks the toggle and shows the goal row,
     * and any other value unchecks it and hides the row.
     */
    private void updateExGoal(ExGoalSetting exGoalSetting){
        if(exGoalSetting==null){
            return;
        }
        if(exGoalSetting.getIsEnable()==1){
            tbGoal.setChecked(true);
            llGoal.setVisibility(View.VISIBLE);
        }else {
            tbGoal.setChecked(false);
            llGoal.setVisibility(View.GONE);
        }
        // Only remainType 1 is treated as time; every other value falls to the distance branch.
        if(exGoalSetting.getRemainType()==1){
            rbTime.setChecked(true);
            // timeToHM formats the stored time, and the literal h:m suffix labels the format.
            final String time = UnitConversionUtil.timeToHM(exGoalSetting.getTime()) + " h:m";
            tvGoalValue.setText(time);
        }else {
            rbDistance.setChecked(true);
            final int dis = UnitConversionUtil.distance2Int(exGoalSetting.getDistance());
            final String distance = dis + UnitConversionUtil.getUnit();
            tvGoalValue.setText(distance);
        }
    }

    /**
     * 运动模式========================================
     */
    private void setSportMode(){
        // Rebuilt on each call, so the order of the addSportMode calls below fixes the order shown
        // in the dialog.
        sportModeList=new ArrayList<>();
        addSportMode(1,R.string.cycling_outdoor,R.drawable.ic_cycling_outdoor);
        // Gravel (code 7) is offered on G1 always, and on L1 only when the current BLE version is
        // above 1107; a version of exactly 1107 leaves it out.
        if(DeviceHelper.isL1Device(productNo)){
            if(DeviceController.getInstance().getCurBleVersion()>1107){
                addSportMode(7,R.string.cycling_gravel,R.drawable.ic_cycling_gravel);
            }
        }else if(DeviceHelper.isG1Device(productNo)){
            addSportMode(7,R.string.cycling_gravel,R.drawable.ic_cycling_gravel);
        }

        // Mountain (2), e-bike (0), commuter (3) and tour (4) are offered on every model. For a
        // model that is neither L1 nor G1 the list is 1, 2, 0, 3, 4, while an L1 above 1107 gets
        // 1, 7, 2, 0, 5, 3, 4, 6.
        addSportMode(2,R.string.cycling_mountain,R.drawable.ic_cycling_mountain);
        addSportMode(0,R.string.cycling_ebike,R.drawable.ic_cycling_ebike);
        // Indoor (5) and, further down, competition (6) are only added for L1 and G1.
        if(DeviceHelper.isL1Device(productNo)){
            addSportMode(5,R.string.cycling_indoor,R.drawable.ic_cycling_indoor);
        }else if(DeviceHelper.isG1Device(productNo)){
            addSportMode(5,R.string.cycling_indoor,R.drawable.ic_cycling_indoor);
        }
        addSportMode(3,R.string.cycling_commuter,R.drawable.ic_cycling_commuting);
        addSportMode(4,R.string.cycling_tour,R.drawable.ic_cycling_tour);
        dsSportMode.setOnClickListener(this);
        if(DeviceHelper.isL1Device(productNo)){
            addSportMode(6,R.string.cycling_competition,R.drawable.ic_cycling_competition);
        }else if(DeviceHelper.isG1Device(productNo)){
            addSportMode(6,R.string.cycling_competition,R.drawable.ic_cycling_competition);
        }
        // The list must be complete before this first render, because updateSportMode looks the
        // mode up in it.
        updateSportMode(deviceViewModel.getSportMode().getValue());
        deviceViewModel.getSportMode().observe(this,this::updateSportMode);

    }

    /**
     * Builds one list entry from a protocol mode code, a name string resource and an icon
     * drawable.
     */
    private void addSportMode(int mode,int id,int res){
        SportMode sportMode=new SportMode();
        sportMode.setName(getResString(id));
        sportMode.setRes(res);
        sportMode.setMode(mode);
        sportModeList.add(sportMode);
    }

    /**
     * Shows the name of the first list entry whose mode code matches; if no entry matches, the row
     * keeps its previous text.
     */
    private void updateSportMode(SportModeSetting sportModeSetting){
        if(sportModeSetting== null){
            return;
        }
        for (SportMode sportMode : sportModeList){
            if(sportMode.getMode() == sportModeSetting.getMode()){
                dsSportMode.setValue(sportMode.getName());
                break;
            }
        }

    }

    /**
     * 自动记录=========================================
     */
    private void setAutoRecord(){
        // Renders auto record, then observes it; the toggle listener is attached only after this
        // first render.
        updateAutoRecord(deviceViewModel.getAutoRecord().getValue());
        deviceViewModel.getAutoRecord().observe(this,this::updateAutoRecord);
        //开关
        tbAutoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // State 1 means on and 0 means off; the held object is edited and sent only when
                // it exists.
                AutoRecordSetting autoRecordSetting = deviceViewModel.getAutoRecord().getValue();
                if(autoRecordSetting != null){
                    autoRecordSetting.setState(isChecked ? 1 : 0);
                    BleClient.setAutoRecord(autoRecordSetting);
                }
            }
        });
    }

    /**
     * The toggle is checked only for state 1; a null setting leaves it untouched.
     */
    private void updateAutoRecord(AutoRecordSetting autoRecordSetting){
        if(autoRecordSetting == null){
            return;
        }
        tbAutoRecord.setChecked(autoRecordSetting.getState()==1);
    }

    /**
     * 自动暂停=========================================
     */
    private void setAutoStop(){
        // Renders auto stop, then observes it; the listener below sends state changes in the same
        // 1/0 encoding.
        updateAutoStop(deviceViewModel.getAutoStop().getValue());
        deviceViewModel.getAutoStop().observe(this,this::updateAutoStop);
        //开关
        tbAutoStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AutoStopSetting autoStopSetting = deviceViewModel.getAutoStop().getValue();
                if(autoStopSetting == null){return;}
                if(isChecked){
                    autoStopSetting.setState(1);
                }else {
                    autoStopSetting.setState(0);
                }
                BleClient.setAutoStop(autoStopSetting);
            }
        });
    }

    /**
     * Besides the toggle, this decides whether the pause speed row is visible and fills in its
     * speed text.
     */
    private void updateAutoStop(AutoStopSetting autoStopSetting){
        if(autoStopSetting == null){
            return;
        }
        tbAutoStop.setChecked(autoStopSetting.getState()==1);
        // On these models the pause speed row simply follows the auto stop state.
        if((DeviceHelper.isL2Device(productNo)||DeviceHelper.isL2PlusDevice(productNo)||DeviceHelper.isL3Device(productNo)||DeviceHelper.isS2Device(productNo)||DeviceHelper.isL4Device(productNo)||DeviceHelper.isS1Device(productNo)||DeviceHelper.isM22Device(productNo))){
          if(autoStopSetting.getState()==1){
              llGoalPause.setVisibility(View.VISIBLE);
          }else {
              llGoalPause.setVisibility(View.GONE);
          }
        }else if(DeviceHelper.isL1Device(productNo)){
            if(DeviceController.getInstance().getCurBleVersion()>1011){
                if(autoStopSetting.getState()==1){
                    llGoalPause.setVisibility(View.VISIBLE);
                }else {
                    llGoalPause.setVisibility(View.GONE);
                }
            }else {
                llGoalPause.setVisibility(View.GONE);
            }
        }else if(DeviceHelper.isG1Device(productNo)){
            if(autoStopSetting.getState()==1){
                llGoalPause.setVisibility(View.VISIBLE);
            }else {
                llGoalPause.setVisibility(View.GONE);
            }
        }
       else {
            // Models not named above never show the pause speed row here.
            llGoalPause.setVisibility(View.GONE);
        }
        // The speed text is only refreshed when a speed is present; a null speed leaves the old
        // text in place.
        if(autoStopSetting.getSpeed()!=null){
            final int speed = UnitConversionUtil.speed2Int(autoStopSetting.getSpeed());
            final String unit = speed + UnitConversionUtil.getSpeedUnit();
            tvGoalPause.setText(unit);
        }
    }

    /**
     * 自动分段=================================================
     */
    private void setAutoLap(){
        // Renders auto lap, then observes it; clicks on llGoalLap open the lap time or distance
        // dialog.
        updateAutoLap(deviceViewModel.getAutoLap().getValue());
        deviceViewModel.getAutoLap().observe(this,this::updateAutoLap);
        //开关
        tbAutoLap.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the toggle also writes the type from the radio buttons (0 time, 1 distance),
            // so the command sent matches what is on screen.
            final AutoLapSetting autoLapSetting = deviceViewModel.getAutoLap().getValue();
            if(autoLapSetting == null){
                return;
            }
            if(rbTimeLap.isChecked()){
                autoLapSetting.setType(0);
            }else {
                autoLapSetting.setType(1);
            }
            if(isChecked){
                autoLapSetting.setState(1);
            }else {
                autoLapSetting.setState(0);
            }
            BleClient.setAutoLap(autoLapSetting);
        });
        //距离或时间
        rgGoalLap.setOnCheckedChangeListener((group, checkedId) -> {
            // A checked id that matches neither lap radio button leaves the type as it was but
            // still sends the setting.
            final AutoLapSetting autoLapSetting = deviceViewModel.getAutoLap().getValue();
            if(autoLapSetting == null){
                return;
            }
            if(checkedId == R.id.rb_time_lap){
                autoLapSetting.setType(0);
            }else if(checkedId == R.id.rb_distance_lap) {
                autoLapSetting.setType(1);
            }
            BleClient.setAutoLap(autoLapSetting);
        });
        // On new-lap devices llGoalLap is hidden by onFragmentFirstVisible, and viewAutoLapNew
        // opens AutoLapActivity instead.
        llGoalLap.setOnClickListener(this);
    }

    /**
     * Drives either the single new-lap summary row or the older toggle, radio and value views,
     * depending on isNewLap.
     */
    private void updateAutoLap(AutoLapSetting autoLapSetting){
        // With no setting, the old toggle is unchecked and its panel hidden.
        if(autoLapSetting==null){
            tbAutoLap.setChecked(false);
            llGoalLap.setVisibility(View.GONE);
            return;
        }
        // New-lap devices only get a summary text and return early, so the old toggle and panel
        // are not touched.
        if(DeviceController.getInstance().isNewLap()){
            if(autoLapSetting.getState()==1){
                if(autoLapSetting.getType()==0){
                    final String time = UnitConversionUtil.timeToHM(autoLapSetting.getTime()) + " h:m";
                    viewAutoLapNew.setValue(time);
                }else if(autoLapSetting.getType()==1){
                    final int dis = UnitConversionUtil.distance2Int(autoLapSetting.getDistance());
                    final String distance = dis + UnitConversionUtil.getUnit();
                    viewAutoLapNew.setValue(distance);
                }else if(autoLapSetting.getType()==2){
                    viewAutoLapNew.setValue(getResString(R.string.start_poi));
                }else if(autoLapSetting.getType()==3){
                    // Type 3 with both latitude and longitude at -1 shows an empty value;
                    // otherwise it shows the current device's lap address, and nothing changes if
                    // there is no current device.
                    if(autoLapSetting.getLat()==-1&&autoLapSetting.getLng()==-1){
                        viewAutoLapNew.setValue("");
                    }else {
                        if(DeviceController.getInstance().getCurrentDevice()!=null){
                            viewAutoLapNew.setValue(DeviceController.getInstance().getCurrentDevice().getLapAddress());
                        }
                    }
                }
            }else {
                // Any state other than 1 shows the close string; a type outside 0 to 3 with state
                // 1 leaves the text unchanged.
                viewAutoLapNew.setValue(getResString(R.string.close));
            }
            return;
        }
        // Older lap path: state 1 checks the toggle and shows the panel, and type 0 selects time
        // while every other type selects distance.
        tbAutoLap.setChecked(autoLapSetting.getState() == 1);
        if(autoLapSetting.getState()==1){
            llGoalLap.setVisibility(View.VISIBLE);
        }else {
            llGoalLap.setVisibility(View.GONE);
        }
        if(autoLapSetting.getType()==0){
            rbTimeLap.setChecked(true);
            final String time = UnitConversionUtil.timeToHM(autoLapSetting.getTime()) + " h:m";
            tvGoalValueLap.setText(time);
        }else {
            rbDistanceLap.setChecked(true);
            final int dis = UnitConversionUtil.distance2Int(autoLapSetting.getDistance());
            final String distance = dis + UnitConversionUtil.getUnit();
            tvGoalValueLap.setText(distance);
        }
    }



    /**
     * 自动切页
     */
    private void setAutoPage(){
        // Renders auto page, then observes it; the toggle sends state 1/0 and the radio group
        // sends the page item.
        updateAutoPage(deviceViewModel.getAutoPage().getValue());
        deviceViewModel.getAutoPage().observe(this,this::updateAutoPage);
        //开关
        tbAutoPage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final AutoPageSetting autoPageSetting = deviceViewModel.getAutoPage().getValue();
            if(autoPageSetting == null){
                return;
            }
            if(isChecked){
                autoPageSetting.setState(1);
            }else {
                autoPageSetting.setState(0);
            }
            BleClient.setAutoPage(autoPageSetting);
        });
        //切页项
        rbGoalPage.setOnCheckedChangeListener((group, checkedId) -> {
            // The four radio buttons map to items 0 to 3; an unmatched id leaves the item
            // unchanged but still sends.
            final AutoPageSetting autoPageSetting = deviceViewModel.getAutoPage().getValue();
            if(autoPageSetting == null){
                return;
            }
            if(checkedId == R.id.rb_page_1){
                autoPageSetting.setItem(0);
            }else if(checkedId == R.id.rb_page_2) {
                autoPageSetting.setItem(1);
            }else if(checkedId == R.id.rb_page_3) {
                autoPageSetting.setItem(2);
            }else if(checkedId == R.id.rb_page_4) {
                autoPageSetting.setItem(3);
            }
            BleClient.setAutoPage(autoPageSetting);
        });
    }

    /**
     * With no setting, the toggle is unchecked and the page panel hidden.
     */
    private void updateAutoPage(AutoPageSetting autoPageSetting){
        if(autoPageSetting==null){
            tbAutoPage.setChecked(false);
            llGoalPage.setVisibility(View.GONE);
            return;
        }
        if(autoPageSetting.getState()==1){
            llGoalPage.setVisibility(View.VISIBLE);
        }else {
            llGoalPage.setVisibility(View.GONE);
        }
        tbAutoPage.setChecked(autoPageSetting.getState() == 1);
        // Items 0 to 3 check the matching radio button; any other value leaves the radio group as
        // it was.
        switch (autoPageSetting.getItem()){
            case 0:
                rbPage1.setChecked(true);
                break;
            case 1:
                rbPage2.setChecked(true);
                break;
            case 2:
                rbPage3.setChecked(true);
                break;
            case 3:
                rbPage4.setChecked(true);
                break;
        }
    }


    /**
     * Routes each clickable row by view id. Most branches read the current LiveData value and pass
     * it to a dialog, and each dialog method returns early when that value is null.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ds_odo){
            showOdoDialog(deviceViewModel.getDeviceSettingBean().getValue());
        } else if(id == R.id.ds_altitude){
            showAltitudeDialog(deviceViewModel.getDeviceSettingBean().getValue());
        } else if (id == R.id.ds_target) {
            // Both activity launches skip rapid repeat taps through isFastClick and pass productNo
            // and mac as extras.
            if(!isFastClick()){
                Intent intent=new Intent(context, WarningSettingActivity.class);
                intent.putExtra("productNo",productNo);
                intent.putExtra("mac",mac);
                startActivity(intent);
            }

        } else if(id == R.id.ll_goal){
            // The goal dialog kind follows the radio button; rbTime checked means time, anything
            // else means distance.
            if(rbTime.isChecked()){
                showTimeDialog(deviceViewModel.getExGoalSetting().getValue());
            }else {
                showDistanceDialog(deviceViewModel.getExGoalSetting().getValue());
            }
        } else if(id == R.id.ds_rival){
            jumpPage(VirtualRivalActivity.class);
        } else if(id == R.id.ll_goal_lap){
            if(rbTimeLap.isChecked()){
                showLapTimeDialog(deviceViewModel.getAutoLap().getValue());
            }else {
                showLapDistanceDialog(deviceViewModel.getAutoLap().getValue());
            }
        } else if(id == R.id.ds_sport_mode){
            showSportModeDialog(deviceViewModel.getSportMode().getValue());
        } else if(id == R.id.ll_goal_pause){
            //暂停速度
            showPauseDialog(deviceViewModel.getAutoStop().getValue());
        }else if(id == R.id.view_auto_lap_new) {
            if (!isFastClick()) {
                Intent intent=new Intent(context, AutoLapActivity.class);
                intent.putExtra("productNo",productNo);
                intent.putExtra("mac",mac);
                startActivity(intent);
            }
        }
    }

    /**
     * The dialog starts from the stored speed. On confirm, the chosen display speed is converted
     * back with speed2Data, written into the held setting, and sent.
     */
    private void showPauseDialog(AutoStopSetting autoStopSetting){
        if(autoStopSetting==null){
            return;
        }
         autoPauseSpeedDialog=new AutoPauseSpeedDialog(context,autoStopSetting.getSpeed());
         autoPauseSpeedDialog.setSelectClickListener(new AutoPauseSpeedDialog.SelectClickListener() {
            @Override
            public void confirm(int speed) {
                autoStopSetting.setSpeed(UnitConversionUtil.speed2Data(speed));
                final String speedUnit = speed + UnitConversionUtil.getSpeedUnit();
                // Unlike the other dialogs, this one updates its label directly instead of waiting
                // for a LiveData change.
                tvGoalPause.setText(speedUnit);
                BleClient.setAutoStop(autoStopSetting);
            }
        });
        autoPauseSpeedDialog.show();
    }

    /**
     * The dialog shows sportModeList with the current mode preselected.
     */
    private void showSportModeDialog(SportModeSetting sportModeSetting){
        if(sportModeSetting == null){
            return;
        }
        sportModeDialog=new SportModeDialog(context,sportModeList,sportModeSetting.getMode());
        sportModeDialog.setCallBack(new SportModeDialog.CallBack() {
            @Override
            public void onSelect(int mode) {
                // A new SportModeSetting with only the mode set is sent; this callback does not
                // update the view model, so the row label changes only when the sport mode
                // LiveData gets a new value.
                SportModeSetting sportModeSet=new SportModeSetting();
                sportModeSet.setMode(mode);
                BleClient.setSportMode(sportModeSet);
            }
        });
        sportModeDialog.show();
    }

    /**
     * The dialog takes the stored time divided by 60 and writes back the chosen value times 60. A
     * stored 5430 opens at 90 and is saved as 5400 if confirmed unchanged.
     */
    private void showTimeDialog(ExGoalSetting exGoalSetting){
        if(exGoalSetting == null){
            return;
        }
        final int time=exGoalSetting.getTime()/60;
        warningTimeDialog=new WarningTimeDialog(context,time);
        warningTimeDialog.setOnConfirmListener(i->{
            exGoalSetting.setTime(i*60);
            BleClient.setExGoal(exGoalSetting);
        });
        warningTimeDialog.show();
    }

    /**
     * Opens with the stored distance in whole display units and stores the chosen value converted
     * back by distance2m before sending.
     */
    private void showDistanceDialog(ExGoalSetting exGoalSetting){
        if(exGoalSetting == null){
            return;
        }
        int distance = UnitConversionUtil.distance2Int(exGoalSetting.getDistance());
        warningDistanceDialog=new WarningDistanceDialog(context,distance);
        warningDistanceDialog.setDistanceDialogListener(d->{
            exGoalSetting.setDistance(UnitConversionUtil.distance2m(d));
            BleClient.setExGoal(exGoalSetting);
        });
        warningDistanceDialog.show();
    }

    /**
     * Edits the odometer from the number currently shown, so a value displayed at its cap opens
     * the dialog at the cap rather than the stored value.
     */
    private void showOdoDialog(DeviceSettingBean deviceSettingBean){
        if(deviceSettingBean == null){
            return;
        }
        // The shown odometer text carries a unit suffix, so only its digits are parsed.
        int distance=Integer.parseInt(dsOdo.getVal().replaceAll("\\D",""));
        distanceDialog=new DistanceDialog(context,distance,productNo);
        distanceDialog.setDistanceDialogListener(d->{
            // The chosen value is converted with distance2m, sent to the device, stored in the
            // bean and posted, which makes updateDeviceBean re-render the row.
            final int setDis = UnitConversionUtil.distance2m(d);
            BleClient.setOdo(setDis);
            deviceSettingBean.setOdo(setDis);
            deviceViewModel.getDeviceSettingBean().postValue(deviceSettingBean);
        });
        distanceDialog.show();
    }

    /**
     * Opens at the displayed altitude; a null display value starts the dialog at 0.
     */
    private void showAltitudeDialog(DeviceSettingBean deviceSettingBean){
        if(deviceSettingBean==null){
            return;
        }
        final UnitBean unitBean = UnitConversionUtil.altitudeSetting(deviceSettingBean.getAltitude()/100f);
        final int altitude = unitBean.getValue() == null ? 0 : Integer.parseInt(unitBean.getValue());
        altitudeDialog=new AltitudeDialog(context,altitude);
        altitudeDialog.setAltitudeDialogListener(a->{
            // Converted with altitude2Int, then sent, stored and posted so the altitude row
            // re-renders through the observer.
            final int setAltitude = UnitConversionUtil.altitude2Int(a);
            BleClient.setAltitude(setAltitude);
            deviceSettingBean.setAltitude(setAltitude);
            deviceViewModel.getDeviceSettingBean().postValue(deviceSettingBean);
        });
        // The dialog can ask for location permission through the host activity; a later location
        // event then fills the phone altitude in via getLocationEvent.
        altitudeDialog.setPermissionListener(new AltitudeDialog.PermissionListener() {
            @Override
            public void onGetPermission() {
                rideSettingsActivity.checkLocPermissions(true);
            }
        });
        altitudeDialog.show();
    }

    /**
     * Same divide-by-60 round trip as the goal time dialog, but applied to the auto lap setting
     * and sent with setAutoLap.
     */
    private void showLapTimeDialog(AutoLapSetting autoLapSetting){
        if(autoLapSetting == null){
            return;
        }
        final int time=autoLapSetting.getTime()/60;
        warningTimeDialog=new WarningTimeDialog(context,time);
        warningTimeDialog.setOnConfirmListener(i->{
            autoLapSetting.setTime(i*60);
            BleClient.setAutoLap(autoLapSetting);
        });
        warningTimeDialog.show();
    }

    /**
     * Same unit round trip as the goal distance dialog, applied to the auto lap distance.
     */
    private void showLapDistanceDialog(AutoLapSetting autoLapSetting){
        if(autoLapSetting == null){
            return;
        }
        int distance = UnitConversionUtil.distance2Int(autoLapSetting.getDistance());
        warningDistanceDialog=new WarningDistanceDialog(context,distance);
        warningDistanceDialog.setDistanceDialogListener(d->{
            autoLapSetting.setDistance(UnitConversionUtil.distance2m(d));
            BleClient.setAutoLap(autoLapSetting);
        });
        warningDistanceDialog.show();
    }

    /**
     * Binds every view field from the inflated layout; it runs in onCreateView, before
     * onFragmentFirstVisible uses the fields.
     */
    private void initView(View view) {
        dsOdo=view.findViewById(R.id.ds_odo);
        tbGoal=view.findViewById(R.id.tb_goal);
        llGoal=view.findViewById(R.id.ll_goal);
        rbGoal=view.findViewById(R.id.rb_goal);
        rbTime=view.findViewById(R.id.rb_time);
        rbDistance=view.findViewById(R.id.rb_distance);
        tvGoalValue=view.findViewById(R.id.tv_goal_value);
        dsTarget=view.findViewById(R.id.ds_target);
        dsRival=view.findViewById(R.id.ds_rival);
        dsSportMode=view.findViewById(R.id.ds_sport_mode);
        tbAutoRecord=view.findViewById(R.id.tb_auto_record);
        tbAutoLap=view.findViewById(R.id.tb_auto_lap);
        tbAutoPage=view.findViewById(R.id.tb_auto_page);
        llGoalLap=view.findViewById(R.id.ll_goal_lap);
        rgGoalLap=view.findViewById(R.id.rg_goal_lap);
        rbTimeLap=view.findViewById(R.id.rb_time_lap);
        rbDistanceLap=view.findViewById(R.id.rb_distance_lap);
        tvGoalValueLap=view.findViewById(R.id.tv_goal_value_lap);
        llGoalPage=view.findViewById(R.id.ll_goal_page);
        rbGoalPage=view.findViewById(R.id.rb_goal_page);
        rbPage1=view.findViewById(R.id.rb_page_1);
        rbPage2=view.findViewById(R.id.rb_page_2);
        rbPage3=view.findViewById(R.id.rb_page_3);
        rbPage4=view.findViewById(R.id.rb_page_4);
        viewAutoRecord=view.findViewById(R.id.view_auto_record);
        viewAutoLap=view.findViewById(R.id.view_auto_lap);
        viewAutoPage=view.findViewById(R.id.view_auto_page);
        viewAutoStop=view.findViewById(R.id.view_auto_stop);
        tbAutoStop=view.findViewById(R.id.tb_auto_stop);
        llGoalPause=view.findViewById(R.id.ll_goal_pause);
        tvGoalPause=view.findViewById(R.id.tv_goal_pause);
        dsAltitude=view.findViewById(R.id.ds_altitude);
        viewGoal=view.findViewById(R.id.view_goal);
        viewLine1=view.findViewById(R.id.view_line_1);
        viewLine2=view.findViewById(R.id.view_line_2);
        viewSpace=view.findViewById(R.id.view_space);
        viewAutoLapNew=view.findViewById(R.id.view_auto_lap_new);
    }


    /**
     * Delivered on the main thread; it only acts while the altitude dialog is showing, and then
     * asks that dialog to fill in the phone's altitude.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent getLocationEvent){
        if(altitudeDialog!=null&&altitudeDialog.isShowing()){
            altitudeDialog.setPhoneAltitude();
        }
    }

    /**
     * Shows the lap address from the event in the new-lap row whether or not this device uses new
     * laps; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLapAddressEvent(GetLapAddressEvent getLapAddressEvent){
        if(getLapAddressEvent!=null){
            viewAutoLapNew.setValue(getLapAddressEvent.getContent());
        }
    }

    /**
     * Closes every tracked dialog and unregisters from EventBus, which ends the event handlers
     * once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(distanceDialog);
        closeDialogSafety(altitudeDialog);
        closeDialogSafety(warningTimeDialog);
        closeDialogSafety(warningDistanceDialog);
        closeDialogSafety(sportModeDialog);
        closeDialogSafety(autoPauseSpeedDialog);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
