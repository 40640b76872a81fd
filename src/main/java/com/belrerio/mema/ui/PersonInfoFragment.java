/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, height, weight,
 * birthday, country, riding start month, and the distance and temperature units. The values live
 * in the UserInfoHelper singleton. loadData formats them into string fields off the UI thread and
 * then fills the rows. Each edit dialog writes its new value back to UserInfoHelper; profile edits
 * then call updateData, which sends a user-info command over BLE and posts the whole profile to
 * the server. An avatar change runs a chain: photo activity, temporary-credential request,
 * object-storage upload, server call. EventBus events then tell this and other screens to refresh.
 */
package com.belrerio.mema.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belrerio.mema.ChatActivity;
import com.belrerio.mema.ChooseCountryActivity;
import com.belrerio.mema.FindDeviceActivity;
import com.belrerio.mema.HelpMeActivity;
import com.belrerio.mema.LogShowActivity;
import com.belrerio.mema.ModifyNickNameActivity;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.R;
import com.belrerio.mema.SysTakePhotoActivity;
import com.belrerio.mema.TestCmdActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.constant.UnitTemperature;
import com.belrerio.mema.customview.UserItemView;
import com.belrerio.mema.dialog.HeightImperialDialog;
import com.belrerio.mema.dialog.HeightMetricDialog;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.WeightDialog;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.UpdateRideAgeEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.UpdateUserInfoRequest;
import com.belrerio.mema.network.bean.response.UserHeadResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Every row click reaches the single onClick below, which dispatches on the view id.
 */
public class PersonInfoFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout llPersonalAvatar;
    private CircleImageView ivAvatar;
    private UserItemView uivNickname;
    private UserItemView uivGender;
    private UserItemView uivHeight;
    private UserItemView uivBodyWeight;
    private UserItemView uivBirthday;
    private UserItemView uivArea;
    private UserItemView uivRideAge;
    private UserItemView uivUnit;
    private UserItemView uivTemperature;
    private UserItemView uivUserId;
    private UserItemView uivRegisterTime;
    /**
     * Birthday picker. dateDialog replaces it on every opening, and the buttons in its layout
     * always act on whichever instance is currently assigned here.
     */
    private TimePickerView mTimePickerView;
    /**
     * Riding-start picker. It is built on the first call to showRideAgeDialog and reused after
     * that.
     */
    private TimePickerView rideAgePickerView;
    private SingleDialog unitDialog;
    private SingleDialog measureUnitDialog;
    private SingleDialog sexDialog;
    private SingleDialog tempDialog;
    /**
     * Display strings written by loadData's IO step and read by its UI step. rideAge, createDate
     * and country keep their previous value (null at first) when their source cannot be parsed or
     * split.
     */
    private String height, weight, country, createDate, rideAge;
    private HeightImperialDialog heightImperialDialog;
    private HeightMetricDialog heightMetricDialog;
    /**
     * Holds the metric-branch weight dialog; weightDialog1 holds the imperial one. Both are
     * rebuilt on each tap.
     */
    private WeightDialog weightDialog;
    private WeightDialog weightDialog1;
    /**
     * Local image path returned by the photo activity; uploadAliOss reads it on the IO thread.
     */
    private String filePath;
    /**
     * Storage client built from the latest temporary credentials in getAliToken; uploadAliOss is
     * its only user.
     */
    private OSS oss;
    private SelectImageDialogBase selectImageDialog;

    private LinearLayout viewExPan, viewDev, viewFind, viewLog, viewCmd;
    private UserItemView uivRecordType;
    private SingleDialog recordLineDialog;
    /**
     * Items for the record-line dialog. The stored record-line type is also used as an index into
     * this list to pick the row label.
     */
    private final List<String> recordLineList = new ArrayList<>();


    public PersonInfoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here; click listeners and data are attached later in
        // onFragmentFirstVisible.
        View root = inflater.inflate(R.layout.fm_person_info, container, false);
        initView(root);
        return root;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        loadData();
        llPersonalAvatar.setOnClickListener(this);
        uivNickname.setOnClickListener(this);
        uivGender.setOnClickListener(this);
        uivHeight.setOnClickListener(this);
        uivBodyWeight.setOnClickListener(this);
        uivBirthday.setOnClickListener(this);
        uivArea.setOnClickListener(this);
        uivRideAge.setOnClickListener(this);
        uivRegisterTime.setOnClickListener(this);
        // The register-time row is read-only. Its arrow is hidden, and although clicks reach
        // onClick, no branch there matches its id.
        uivRegisterTime.setRightGone();
        // EventBus throws if the same subscriber registers twice, so the check guards a repeated
        // call; onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Formats profile values on a background thread, then fills the rows on the UI thread. The UI
     * step reads height, weight, country, createDate and rideAge set by the IO step, so it relies
     * on doTask running doOnIOThread first.
     */
    private void loadData() {

        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void aVoid) {
                uivUserId.setItemData("ID", String.valueOf(UserInfoHelper.getInstance().getUserCode()));
                uivUserId.setRightGone();

                uivRideAge.setItemData(getString(R.string.ride_age), rideAge);

                uivArea.setItemData(getString(R.string.countries_select), country);
                uivHeight.setItemData(getString(R.string.height), height);
                uivBodyWeight.setItemData(getString(R.string.weight), weight);
                uivRegisterTime.setItemData(getString(R.string.register_time), createDate);
                // Called directly with a null event; the handler ignores its argument and only
                // reloads the avatar and nickname.
                updateUserInfo(null);
                // A stored gender of 1 shows as man. Any other value, including 0, shows as woman.
                if (UserInfoHelper.getInstance().getGender() == 1) {
                    uivGender.setItemData(getString(R.string.gender), getString(R.string.man));
                } else {
                    uivGender.setItemData(getString(R.string.gender), getString(R.string.woman));
                }
                uivBirthday.setItemData(getString(R.string.birthday), UserInfoHelper.getInstance().getBirthday());
                // With no device, an M1 device or a new device, the distance and temperature units
                // get separate rows. Otherwise the temperature row is hidden and a single unit
                // choice covers both.
                if (DeviceController.getInstance().getCurrentDevice() == null || DeviceController.getInstance().isM1Device() || DeviceController.getInstance().isNewDevice()) {
                    setShowTemperatureView();
                } else {
                    uivTemperature.setVisibility(View.GONE);
                    String unitString;
                    if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                        unitString = getString(R.string.metric);
                    } else {
                        unitString = getString(R.string.imperial);
                    }
                    uivUnit.setItemData(getString(R.string.unit_setting), unitString);
                    uivUnit.setOnClickListener(view -> showUnitDialog());
                }
            }

            @Override
            public void doOnIOThread() {
                // No stored start month gives a riding age of 0. A Chinese locale appends the year
                // suffix; other locales show the bare number.
                if (TextUtils.isEmpty(UserInfoHelper.getInstance().getStartRideDate())) {
                    if (AppUtils.isChinese()) {
                        rideAge = 0 + getString(R.string.yearly);
                    } else {
                        rideAge = 0 + "";
                    }
                } else {
                    try {
                        // The start month is stored as yyyyMM, so March 2021 is "202103". If it
                        // fails to parse, rideAge keeps its previous value.
                        Date date = DateUtils.stringToDate(UserInfoHelper.getInstance().getStartRideDate(), "yyyyMM");
                        String rideAgeString;
                        if (AppUtils.isChinese()) {
                            rideAgeString = DateUtils.getAge(date) + getString(R.string.yearly);
                        } else {
                            rideAgeString = DateUtils.getAge(date) + "";
                        }
                        rideAge = rideAgeString;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    createDate = DateUtils.longToString(UserInfoHelper.getInstance().getCreateDate(), "yyyy-MM-dd");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Country is stored as two names joined by '&', as in "A&B". A Chinese locale
                // shows A and others show B; any other number of parts leaves country unchanged.
                if (UserInfoHelper.getInstance().getCountry() != null) {
                    String[] splits = UserInfoHelper.getInstance().getCountry().split("&");
                    if (splits.length == 2) {
                        if (AppUtils.isChinese()) {
                            country = splits[0];
                        } else {
                            country = splits[1];
                        }
                    }
                } else {
                    country = UserInfoHelper.getInstance().getCountry();
                }

                // UnitConversionUtil returns a value and a unit label, which are concatenated for
                // the row text; upDateWH repeats the same formatting later.
                UnitBean heightUnitBean = UnitConversionUtil.heightSetting(UserInfoHelper.getInstance().getHeight());
                height = heightUnitBean.getValue() + heightUnitBean.getUnit();

                UnitBean weightUnitBean = UnitConversionUtil.weightSetting(UserInfoHelper.getInstance().getWeight());
                weight = weightUnitBean.getValue() + weightUnitBean.getUnit();
            }
        });
    }

    /**
     * Single unit dialog for the one-row layout. The chosen index is written to both the distance
     * unit and the temperature unit.
     */
    private void showUnitDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.metric));
        list.add(getString(R.string.imperial));
        // The stored unit is passed in as the preselected index, and the chosen index is stored as
        // the unit. The list position and the stored value are therefore the same number, so the
        // list order must not change.
        unitDialog = new SingleDialog(context, list, getString(R.string.unit), UserInfoHelper.getInstance().getUnit());
        unitDialog.setSelectClickListener((data, pos) -> {
            UserInfoHelper.getInstance().setUnit(pos);
            UserInfoHelper.getInstance().setUnitTemperature(pos);
            String unitString = "";
            if (pos == Unit.METRIC.value) {//公制
                unitString = list.get(0);
            } else {
                unitString = list.get(1);
            }
            uivUnit.setItemData(getString(R.string.unit_k), unitString);
            // The device is told about the change only when its information has been read;
            // otherwise only the local setting changes.
            if (DeviceController.getInstance().getmDeviceInformation() != null) {
                BleClient.setUnit(pos, DeviceController.getInstance().getmDeviceInformation().getUnitType());
            }
            if (DeviceController.getInstance().getCurrentDevice() == null || DeviceController.getInstance().isM1Device() || DeviceController.getInstance().isNewDevice()) {
                Log.e("PersonInfo", "no setting temp");
            } else {
                Log.e("PersonInfo", "unit==" + pos);
                UserInfoHelper.getInstance().setUnitTemperature(pos);
            }
            // The height and weight rows are re-rendered in the new unit, and ChangeUnitEvent lets
            // subscribers elsewhere redo their own values.
            upDateWH();
            EventBus.getDefault().post(new ChangeUnitEvent());
        });
        unitDialog.show();
    }

    /**
     * Re-renders the height and weight rows from the stored values in whatever unit is now
     * selected. It only reads UserInfoHelper and never changes the stored numbers.
     */
    private void upDateWH() {
        UnitBean heightUnitBean = UnitConversionUtil.heightSetting(UserInfoHelper.getInstance().getHeight());
        uivHeight.setItemData(getString(R.string.height), heightUnitBean.getValue() + heightUnitBean.getUnit());

        UnitBean weightUnitBean = UnitConversionUtil.weightSetting(UserInfoHelper.getInstance().getWeight());
        uivBodyWeight.setItemData(getString(R.string.weight), weightUnitBean.getValue() + weightUnitBean.getUnit());
    }

    /**
     * Sets up the two-row layout. The distance-unit row opens showMeasureUnitDialog, and the now
     * visible temperature row opens showTempUnitDialog.
     */
    private void setShowTemperatureView() {
        String unitString;
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {//公制
            unitString = getString(R.string.metric_unit);
        } else {
            unitString = getString(R.string.imperial_unit);
        }
        uivUnit.setItemData(getString(R.string.unit_k), unitString);
        uivTemperature.setVisibility(View.VISIBLE);
        uivUnit.setOnClickListener(view -> showMeasureUnitDialog());
        String unitTemString;
        // Temperature row text comes from the separately stored temperature unit, which can differ
        // from the distance unit in this layout.
        if (UserInfoHelper.getInstance().getUnitTemperature() == UnitTemperature.METRIC.value) {//摄氏度
            unitTemString = getString(R.string.unit_c);
        } else {
            unitTemString = getString(R.string.unit_f);
        }
        uivTemperature.setItemData(getString(R.string.temperature), unitTemString);
        uivTemperature.setOnClickListener(view -> showTempUnitDialog());
    }

    /**
     * Changes only the distance unit, using the same index-equals-value rule as showUnitDialog,
     * then sends both units to the device.
     */
    private void showMeasureUnitDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.metric_unit));
        list.add(getString(R.string.imperial_unit));
        measureUnitDialog = new SingleDialog(context, list, getString(R.string.unit_k), UserInfoHelper.getInstance().getUnit());
        measureUnitDialog.setSelectClickListener((data, pos) -> {
            UserInfoHelper.getInstance().setUnit(pos);
            String unitString = "";
            if (pos == Unit.METRIC.value) {//公制
                unitString = list.get(0);
            } else {
                unitString = list.get(1);
            }
            uivUnit.setItemData(getString(R.string.unit_k), unitString);
            // Pairs the new distance unit with the temperature unit currently stored, so the
            // device receives both settings in one call.
            BleClient.setTempUnit(pos, UserInfoHelper.getInstance().getUnitTemperature());
            if (DeviceController.getInstance().getCurrentDevice() == null || DeviceController.getInstance().isM1Device() || DeviceController.getInstance().isNewDevice()) {
                Log.e("PersonInfo", "no setting temp");
            } else {
                Log.e("PersonInfo", "unit==" + pos);
                UserInfoHelper.getInstance().setUnitTemperature(pos);
            }

            upDateWH();

            EventBus.getDefault().post(new ChangeUnitEvent());
        });
        measureUnitDialog.show();
    }

    /**
     * Changes only the temperature unit. The distance unit sent alongside it is read back from
     * UserInfoHelper unchanged.
     */
    private void showTempUnitDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.unit_c));
        list.add(getString(R.string.unit_f));
        // The stored temperature unit is the preselected index, so index 0 (Celsius label) and
        // index 1 (Fahrenheit label) are also the values stored.
        tempDialog = new SingleDialog(context, list, getString(R.string.temperature), UserInfoHelper.getInstance().getUnitTemperature());
        tempDialog.setSelectClickListener((data, pos) -> {
            UserInfoHelper.getInstance().setUnitTemperature(pos);
            String tempString = "";
            if (pos == UnitTemperature.METRIC.value) {//摄氏度
                tempString = list.get(0);
            } else {
                tempString = list.get(1);
            }
            uivTemperature.setItemData(getString(R.string.temperature), tempString);
            BleClient.setTempUnit(UserInfoHelper.getInstance().getUnit(), pos);
            upDateWH();
            EventBus.getDefault().post(new ChangeUnitEvent());
        });
        tempDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Returns early when isFastClick reports a tap arriving too soon after the previous one.
        if (isFastClick()) return;
        int vId = v.getId();
        if (vId == R.id.ll_personal_avatar) {
            showSelectDialog();
        } else if (vId == R.id.uiv_nickname) {
            Intent intent = new Intent(context, ModifyNickNameActivity.class);
            launcherNickName.launch(intent);
        } else if (vId == R.id.uiv_gender) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.man));
            list.add(getString(R.string.woman));
            // Stored gender is 1-based and the list is 0-based: man is 1 at index 0, woman is 2 at
            // index 1. The chosen index plus one is stored, so picking woman stores 2.
            sexDialog = new SingleDialog(context, list, getString(R.string.gender), UserInfoHelper.getInstance().getGender() - 1);
            sexDialog.setSelectClickListener((data, pos) -> {
                uivGender.setItemData(getString(R.string.gender), data);
                int ge = pos + 1;
                UserInfoHelper.getInstance().setGender(ge);
                updateData();
            });
            sexDialog.show();
        } else if (vId == R.id.uiv_height) {
            // The height dialog follows the current unit. In its callback, data is the value
            // stored while pos is the text shown with the cm or feet suffix.
            if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                heightMetricDialog = new HeightMetricDialog(context, UserInfoHelper.getInstance().getHeight());
                heightMetricDialog.setCancelable(true);
                heightMetricDialog.setHeightCallback((data, pos) -> {
                    uivHeight.setItemData(getString(R.string.height), pos + getString(R.string.unit_cm));
                    UserInfoHelper.getInstance().setHeight(data);
                    updateData();
                });
                heightMetricDialog.show();
            } else {
                heightImperialDialog = new HeightImperialDialog(context, UserInfoHelper.getInstance().getHeight());
                heightImperialDialog.setCancelable(true);
                heightImperialDialog.setHeightImperialCallback((data, pos) -> {
                    uivHeight.setItemData(getString(R.string.height), pos + getString(R.string.unit_feet));
                    UserInfoHelper.getInstance().setHeight(data);
                    updateData();
                });
                heightImperialDialog.show();
            }
        } else if (vId == R.id.uiv_birthday) {
            // The picker opens at the stored birthday and allows dates from 1900-01-01 through the
            // current day; the listener field below handles the choice.
            long brthday = AppUtils.timeToLong(UserInfoHelper.getInstance().getBirthday(), Config.DEFAULT_PATTERN);
            long maxDate = System.currentTimeMillis();
            long minDate = AppUtils.timeToLong("1900-01-01", Config.DEFAULT_PATTERN);
            dateDialog(context, brthday, minDate, maxDate, listener);
        } else if (vId == R.id.uiv_body_weight) {
            // Both branches build the same kind of dialog into separate fields. The callback
            // checks the unit again when a value is picked to choose the kg or lb suffix, then
            // stores data and syncs.
            if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                weightDialog = new WeightDialog(context, UserInfoHelper.getInstance().getWeight());
                weightDialog.setWeightCallback((data, pos) -> {
                    if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                        uivBodyWeight.setItemData(getString(R.string.weight), pos + getString(R.string.unit_kg));
                    } else {
                        uivBodyWeight.setItemData(getString(R.string.weight), pos + getString(R.string.unit_lb));
                    }
                    UserInfoHelper.getInstance().setWeight(data);
                    updateData();
                });
                weightDialog.setCancelable(true);
                weightDialog.show();
            } else {
                weightDialog1 = new WeightDialog(context, UserInfoHelper.getInstance().getWeight());
                weightDialog1.setWeightCallback((data, pos) -> {
                    if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                        uivBodyWeight.setItemData(getString(R.string.weight), pos + getString(R.string.unit_kg));
                    } else {
                        uivBodyWeight.setItemData(getString(R.string.weight), pos + getString(R.string.unit_lb));
                    }
                    UserInfoHelper.getInstance().setWeight(data);
                    updateData();
                });
                weightDialog1.setCancelable(true);
                weightDialog1.show();
            }
        } else if (vId == R.id.uiv_area) {
            // The country chooser's answer is handled in launcherCountry, which updates the row
            // and syncs the profile.
            Intent intent = new Intent(context, ChooseCountryActivity.class);
            launcherCountry.launch(intent);
        } else if (vId == R.id.uiv_ride_age) {
           showRideAgeDialog();
        } else if (vId == R.id.view_ex_pan) {
            Intent intent_ex = new Intent(context, ChatActivity.class);
            // ChatActivity receives a fixed groupId extra passed as a long.
            intent_ex.putExtra("groupId", 666L);
            startActivity(intent_ex);
        } else if (vId == R.id.uiv_record_type) {
            showRecordLineDialog();
        } else if (vId == R.id.view_dev) {
            // These last branches only start activities and change no profile state.
            startActivity(new Intent(context, HelpMeActivity.class));
        } else if (vId == R.id.view_find) {
            startActivity(new Intent(context, FindDeviceActivity.class));
        } else if (vId == R.id.view_log) {
            startActivity(new Intent(context, LogShowActivity.class));
        } else if (vId == R.id.view_cmd) {
            startActivity(new Intent(context, TestCmdActivity.class));
        }


    }

    /**
     * Shows the stored record-line type as the selected item; picking one stores its index and
     * relabels the row from the same list. This setting is kept locally only; updateData is not
     * called.
     */
    private void showRecordLineDialog() {
        recordLineDialog = new SingleDialog(context, recordLineList, getResString(R.string.record_line_type), UserInfoHelper.getInstance().getRecordLineType());
        recordLineDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String data, int pos) {
                UserInfoHelper.getInstance().setRecordLineType(pos);
                uivRecordType.setItemData(getString(R.string.record_line_type), recordLineList.get(UserInfoHelper.getInstance().getRecordLineType()));
            }
        });
        recordLineDialog.show();
    }

    /**
     * Opens a year-and-month picker for when riding started; the riding age shown is derived from
     * the chosen month.
     */
    private void showRideAgeDialog() {
        long maxDate;
        // The picker opens at the stored start month, or at the current time when none is stored
        // or timeToLong yields 0 for it.
        if(TextUtils.isEmpty(UserInfoHelper.getInstance().getStartRideDate())){
            maxDate = System.currentTimeMillis();
        }else {
            maxDate = AppUtils.timeToLong(UserInfoHelper.getInstance().getStartRideDate(), "yyyyMM");
        }
        if (maxDate==0){
            maxDate = System.currentTimeMillis();
        }
        // minDate holds the current time and becomes the upper end of the range. startTime,
        // 1900-01-01, becomes the lower end.
        long minDate = System.currentTimeMillis();
        long startTime = AppUtils.timeToLong("1900-01-01", Config.DEFAULT_PATTERN);

        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(maxDate);

        Calendar moseOnDate = Calendar.getInstance();
        moseOnDate.setTimeInMillis(startTime);
        moseOnDate.set(moseOnDate.get(Calendar.YEAR), moseOnDate.get(Calendar.MONTH), moseOnDate.get(Calendar.DAY_OF_MONTH));
        Calendar midOnDate = Calendar.getInstance();
        midOnDate.setTimeInMillis(minDate);
        midOnDate.set(midOnDate.get(Calendar.YEAR), midOnDate.get(Calendar.MONTH), midOnDate.get(Calendar.DAY_OF_MONTH));
        // The picker is built only once. Later calls show the same instance, keeping the initial
        // month and range from its first build.
        if (rideAgePickerView == null) {
            TimePickerBuilder builder = new TimePickerBuilder(context, (date, v) -> {
                // Stores the month as yyyyMM, the same form loadData parses, then shows the age
                // and syncs the profile.
                UserInfoHelper.getInstance().setStartRideDate(DateUtils.dateToString(date, "yyyyMM"));
                if (AppUtils.isChinese()) {
                    uivRideAge.setItemData(getString(R.string.ride_age), DateUtils.getAge(date) + getString(R.string.yearly));
                } else {
                    uivRideAge.setItemData(getString(R.string.ride_age), DateUtils.getAge(date) + "");
                }
                updateData();
            })
                    .setLayoutRes(R.layout.pickerview_ride_age, v -> {
                        TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        TextView tvFinish = v.findViewById(R.id.tv_finish);

                        // Finish dismisses the picker, then returnData fires the select callback
                        // above. Cancel only dismisses, so the stored month stays as it was.
                        tvFinish.setOnClickListener(view -> {
                            rideAgePickerView.dismiss();
                            rideAgePickerView.returnData();
                        });
                        tvCancel.setOnClickListener(view -> rideAgePickerView.dismiss());

                    })
                    .setLabel("", "", "", "", "", "")
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setContentTextSize(18)
                    .setBgColor(getResColor(R.color.white))
                    .setDividerColor(getResColor(R.color.line_colors))
                    .setTextColorCenter(getResColor(R.color.black_3))
                    .setOutSideCancelable(true)
                    .setItemVisibleCount(5)
                    .setLineSpacingMultiplier(2f)
                    .setDate(startDate)
                    .setRangDate(moseOnDate, midOnDate)
                    .isDialog(false)
                    .setGravity(Gravity.CENTER);

            rideAgePickerView = builder.build();
        }
        rideAgePickerView.show();

    }

    /**
     * Builds a fresh year-month-day picker on every call, opening at anr and limited to minDate
     * through maxDate, and shows it; listeners receives the chosen date.
     */
    private void dateDialog(Context context, long anr, long minDate, long maxDate, OnTimeSelectListener listeners) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(anr);

        Calendar moseOnDate = Calendar.getInstance();
        moseOnDate.setTimeInMillis(minDate);
        moseOnDate.set(moseOnDate.get(Calendar.YEAR), moseOnDate.get(Calendar.MONTH), moseOnDate.get(Calendar.DAY_OF_MONTH));
        Calendar midOnDate = Calendar.getInstance();
        midOnDate.setTimeInMillis(maxDate);
        midOnDate.set(midOnDate.get(Calendar.YEAR), midOnDate.get(Calendar.MONTH), midOnDate.get(Calendar.DAY_OF_MONTH));

        TimePickerBuilder builder = new TimePickerBuilder(context, listeners)
                .setLayoutRes(R.layout.pickerview_custom, v -> {
                    TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    TextView tvFinish = v.findViewById(R.id.tv_finish);

                    // These handlers use the mTimePickerView field, which is assigned right after
                    // build and before show, so it is set by the time the user can tap.
                    tvFinish.setOnClickListener(view -> {
                        mTimePickerView.dismiss();
                        mTimePickerView.returnData();
                    });
                    tvCancel.setOnClickListener(view -> mTimePickerView.dismiss());

                })
                .setLabel("", "", "", "", "", "")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setContentTextSize(18)
                .setBgColor(getResColor(R.color.white))
                .setDividerColor(getResColor(R.color.line_colors))
                .setTextColorCenter(getResColor(R.color.black_3))
                .setOutSideCancelable(true)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2f)
                .setDate(startDate)
                .setRangDate(moseOnDate, midOnDate)
                .isDialog(false)
                .setGravity(Gravity.CENTER);

        mTimePickerView = builder.build();

        mTimePickerView.show();

    }

    /**
     * 时间选择结果回调
     */
    private final OnTimeSelectListener listener = new OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date, View v) {
            // Formats the chosen day with Config.DEFAULT_PATTERN, the same pattern the birthday
            // picker parses. The row is then filled back from UserInfoHelper, so it shows exactly
            // what was stored.
            SimpleDateFormat sdf = new SimpleDateFormat(Config.DEFAULT_PATTERN, Locale.getDefault());
            String dates = sdf.format(date);
            UserInfoHelper.getInstance().setBirthday(dates);
            uivBirthday.setItemData(getString(R.string.birthday), UserInfoHelper.getInstance().getBirthday());
            updateData();
        }
    };

    /**
     * The chooser dialog is created once and reused. Both choices open SysTakePhotoActivity (type
     * 1 from clickPictures, 2 from clickAlbum), and the result returns to launcherTakePic.
     */
    public void showSelectDialog() {
        if (selectImageDialog == null) {
            selectImageDialog = new SelectImageDialogBase(context);
            selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
                @Override
                public void clickPictures() {
                    Intent intent = new Intent(context, SysTakePhotoActivity.class);
                    intent.putExtra("TakePhoto_type", 1);
                    launcherTakePic.launch(intent);
                }

                @Override
                public void clickAlbum() {
                    Intent intent = new Intent(context, SysTakePhotoActivity.class);
                    intent.putExtra("TakePhoto_type", 2);
                    launcherTakePic.launch(intent);
                }
            });
        }
        selectImageDialog.show();
    }

    /**
     * Registered in a field initializer, which runs at construction, before the fragment is
     * created, as the Activity Result API requires. Only an OK result with a non-null image path
     * shows the loading dialog and starts the upload chain.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                filePath = result.getData().getStringExtra("TakePhotosActivity_image");
                if (filePath != null) {
                    showLoadingDialog();
                    getAliToken();
                }
            }
        }
    });

    /**
     * Fetches temporary credentials as a JSON string with securityToken, accessKeySecret and
     * accessKeyId under "credentials", builds a storage client from them and starts the upload. A
     * JSON error or a failed request hides the loading dialog and ends the chain.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst()
                .compose(observableToMain())
                .subscribe(new MyObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONObject credentials = json.getJSONObject("credentials");
                            String securityToken = credentials.getString("securityToken");
                            String accessKeySecret = credentials.getString("accessKeySecret");
                            String accessKeyId = credentials.getString("accessKeyId");

                            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                            ClientConfiguration conf = new ClientConfiguration();
                            conf.setConnectionTimeout(60 * 1000);
                            conf.setSocketTimeout(60 * 1000);
                            conf.setMaxConcurrentRequest(6);
                            conf.setMaxErrorRetry(2);
                            OSS oss = new OSSClient(MyApplication.getInstance(), Constant.endpoint, credentialProvider);
                            // Kept in the field because uploadAliOss reads it later from the IO
                            // thread.
                            PersonInfoFragment.this.oss = oss;
                            uploadAliOss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Uploads filePath on the IO thread and passes the public URL, or an empty string on any
     * error, to the UI step through setT. An empty result hides the loading dialog; otherwise
     * uploadPic takes over.
     */
    private void uploadAliOss() {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String t) {
                if (TextUtils.isEmpty(t)) {
                    hideLoadingDialog();
                } else {
                    uploadPic(t);
                }
            }

            @Override
            public void doOnIOThread() {
                try {
                    // The key places each upload under the user id and a day folder, with a
                    // millisecond file name, so uploads made at different milliseconds get
                    // different keys.
                    String objectKey = "images/user/header/" + getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + System.currentTimeMillis() + ".jpg";
                    PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectKey, filePath);
                    oss.putObject(put);
                    // The object's public URL, not the local path, is what the server is given in
                    // uploadPic.
                    String url = oss.presignPublicObjectURL(Constant.bucketName, objectKey);
                    Log.e("uploadAliOss", "aliossUrl==" + url);
                    setT(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    setT("");
                }
            }
        });
    }

    /**
     * Sends the new avatar URL to the server as two multipart text parts, session and url. On
     * success the returned header URL is stored, the avatar is downloaded again, and
     * UpdateUserInfoEvent refreshes this fragment through updateUserInfo.
     */
    private void uploadPic(String uploadPath) {
        Map<String, RequestBody> paramsMap = new HashMap<>(8);
        paramsMap.put("session", RetrofitUtils.createPartFromString(getSession()));
        paramsMap.put("url", RetrofitUtils.createPartFromString(uploadPath));
        RetrofitUtils.getApiUrl().uploadPic(paramsMap)
                .compose(observableToMain())
                .subscribe(new MyObserver<UserHeadResponse>() {
                    @Override
                    public void onSuccess(UserHeadResponse data) {
                        hideLoadingDialog();
                        UserInfoHelper.getInstance().setHeadUrl(data.getHeaderUrl());
                        RxHelper.downLoadHead();
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        showToast(msg);
                        hideLoadingDialog();
                    }
                });
    }


    /**
     * Syncs the full profile after any field edit: first a BLE user-info command, then a server
     * request built from every stored field, not only the one that changed.
     */
    private void updateData() {
        // The birthday must split on '-' into three integer parts, year, month and day; a part
        // such as "05" parses as 5. Any other shape throws here, before either the command or the
        // request is sent.
        String[] brthday = UserInfoHelper.getInstance().getBirthday().split("-");
        sendCommandData(BleCommandManager.userInfo(UserInfoHelper.getInstance().getGender(),
                UserInfoHelper.getInstance().getHeight(),
                UserInfoHelper.getInstance().getWeight(),
                Integer.parseInt(brthday[0]),
                Integer.parseInt(brthday[1]),
                Integer.parseInt(brthday[2])));
        UpdateUserInfoRequest ubr = new UpdateUserInfoRequest();
        ubr.setSession(getSession());
        ubr.setCountry(UserInfoHelper.getInstance().getCountry());
        ubr.setBirthday(UserInfoHelper.getInstance().getBirthday());
        ubr.setHeight(String.valueOf(UserInfoHelper.getInstance().getHeight()));
        ubr.setNickName(UserInfoHelper.getInstance().getNickname());
        ubr.setSex(String.valueOf(UserInfoHelper.getInstance().getGender()));
        ubr.setWeight(String.valueOf(UserInfoHelper.getInstance().getWeight()));
        ubr.setCountryId(UserInfoHelper.getInstance().getCountryId());
        ubr.setProvinceId(UserInfoHelper.getInstance().getProvinceId());
        ubr.setCityId(UserInfoHelper.getInstance().getCityId());
        ubr.setCountyId(UserInfoHelper.getInstance().getCountyId());
        ubr.setRidingAge(UserInfoHelper.getInstance().getStartRideDate());
        // The national flag is set only when one is stored; otherwise that request field is left
        // unset.
        if (UserInfoHelper.getInstance().getNationalFlag() != null) {
            ubr.setNationalFlag(UserInfoHelper.getInstance().getNationalFlag());
        }
        RetrofitUtils.getApiUrl().editUserInformation(ubr).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // Only a successful save posts UpdateRideAgeEvent. A failure is ignored,
                        // and the values already written to UserInfoHelper stay as edited.
                        EventBus.getDefault().post(new UpdateRideAgeEvent());
                    }

                    @Override
                    public void onFailure(int code, int msg) {

                    }
                });

    }

    /**
     * The nickname editor returns the new name in the "result" extra. After syncing,
     * UpdateUserInfoEvent makes updateUserInfo refresh the nickname row.
     */
    private final ActivityResultLauncher<Intent> launcherNickName = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String nickname = result.getData().getStringExtra("result");
                UserInfoHelper.getInstance().setNickname(nickname);
                updateData();
                EventBus.getDefault().post(new UpdateUserInfoEvent());
            }
        }
    });

    /**
     * The country chooser returns the '&'-joined name, the flag and the id (0 when the extra is
     * absent). All three are stored before the row is relabelled with the same locale split as
     * loadData.
     */
    private final ActivityResultLauncher<Intent> launcherCountry = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String country = result.getData().getStringExtra("result");
                String nationalFlag = result.getData().getStringExtra("nationalFlag");
                int countryId = result.getData().getIntExtra("countryId", 0);

                UserInfoHelper.getInstance().setCountry(country);
                UserInfoHelper.getInstance().setCountryId(countryId);
                UserInfoHelper.getInstance().setNationalFlag(nationalFlag);
                if (UserInfoHelper.getInstance().getCountry() != null) {
                    String[] splits = UserInfoHelper.getInstance().getCountry().split("&");
                    if (splits.length == 2) {
                        if (AppUtils.isChinese()) {
                            uivArea.setItemData(getString(R.string.countries_select), splits[0]);
                        } else {
                            uivArea.setItemData(getString(R.string.countries_select), splits[1]);
                        }
                    }
                } else {
                    uivArea.setItemData(getString(R.string.countries_select), UserInfoHelper.getInstance().getCountry());
                }


                updateData();
            }
        }
    });


    /**
     * Runs on the main thread for EventBus posts and is also called directly with null from
     * loadData; it reloads the avatar and nickname from UserInfoHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        GlideUtils.loadImgAvatarUrl(context, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        uivNickname.setItemData(getString(R.string.nickname), UserInfoHelper.getInstance().getNickname());
    }

    /**
     * Each id must exist in fm_person_info. viewExPan, viewDev, viewFind, viewLog and viewCmd are
     * looked up here, and onClick matches them by id.
     */
    private void initView(View root) {
        llPersonalAvatar = root.findViewById(R.id.ll_personal_avatar);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        uivNickname = root.findViewById(R.id.uiv_nickname);
        uivGender = root.findViewById(R.id.uiv_gender);
        uivHeight = root.findViewById(R.id.uiv_height);
        uivBodyWeight = root.findViewById(R.id.uiv_body_weight);
        uivBirthday = root.findViewById(R.id.uiv_birthday);
        uivArea = root.findViewById(R.id.uiv_area);
        uivRideAge = root.findViewById(R.id.uiv_ride_age);
        uivUnit = root.findViewById(R.id.uiv_unit);
        uivTemperature = root.findViewById(R.id.uiv_temperature);
        uivUserId = root.findViewById(R.id.uiv_user_id);
        uivRegisterTime = root.findViewById(R.id.uiv_register_time);
        viewExPan = root.findViewById(R.id.view_ex_pan);
        uivRecordType = root.findViewById(R.id.uiv_record_type);
        viewDev = root.findViewById(R.id.view_dev);
        viewFind = root.findViewById(R.id.view_find);
        viewLog = root.findViewById(R.id.view_log);
        viewCmd = root.findViewById(R.id.view_cmd);
    }

    /**
     * Unregisters from EventBus, matching onFragmentFirstVisible, then closes the dialogs and
     * pickers tied to this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Each dialog field is passed to closeDialogSafety, including ones still null because they
        // were never opened.
        closeDialogSafety(unitDialog);
        closeDialogSafety(measureUnitDialog);
        closeDialogSafety(sexDialog);
        closeDialogSafety(tempDialog);
        closeDialogSafety(heightImperialDialog);
        closeDialogSafety(heightMetricDialog);
        closeDialogSafety(weightDialog);
        closeDialogSafety(weightDialog1);
        closeDialogSafety(selectImageDialog);
        closeDialogSafety(recordLineDialog);
        // The pickers are dismissed only when they were built and are still showing.
        if (mTimePickerView != null && mTimePickerView.isShowing()) {
            mTimePickerView.dismiss();
        }
        if (rideAgePickerView != null && rideAgePickerView.isShowing()) {
            rideAgePickerView.dismiss();
        }
    }


}
