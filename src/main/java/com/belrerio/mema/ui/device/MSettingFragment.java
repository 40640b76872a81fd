/*
 * Shows and edits the settings of the current device inside DeviceSettingActivity: battery level,
 * firmware version, an upgrade or progress strip, and rows for language, time format, sound,
 * odometer, altitude, sensors, targets, reminders and history deletion. On first visibility it
 * reads productNo and mac from the arguments and fills the views from the DeviceSettingBean held
 * by deviceViewModel. It then wires the listeners, observes that bean and registers on EventBus.
 * Each dialog writes the chosen value into the same bean object and sends it to the device through
 * BleClient. EventBus events redraw parts of the screen, and onDestroyView closes the dialogs and
 * unregisters. The listener wiring dereferences views that initView assigns in onCreateView.
 */
package com.belrerio.mema.ui.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.Observer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.FileManageActivity;
import com.belrerio.mema.MsgReminderActivity;
import com.belrerio.mema.PersonalInfoActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SensorPairListActivity;
import com.belrerio.mema.WarningSettingActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LanguageSelect;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformation;
import com.belrerio.mema.db.entity.LanguageEntity;
import com.belrerio.mema.dialog.AltitudeDialog;
import com.belrerio.mema.dialog.DeviceUpgradeTipDialog;
import com.belrerio.mema.dialog.DistanceDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.CheckDevUpgradeEvent;
import com.belrerio.mema.eventbus.DataProgressEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.OtaFailEvent;
import com.belrerio.mema.eventbus.ShowDelDevDialogEvent;
import com.belrerio.mema.eventbus.StartOtaEvent;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that one onClick, dispatching on the view id, serves every
 * row registered in onFragmentFirstVisible.
 */
public class MSettingFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivDevice;
    private BatteryView dpv;
    private TextView tvPower;
    private TextView tvVersion;
    private LinearLayout llDeviceConnected;
    private LinearLayout llDeviceUpgrade;
    private TextView tvUpgrade;
    private LinearLayout llProgress;
    private ProgressBar pbProgress;
    private LinearLayout slItem1;
    private CommSettingItemView dsLanguage;
    private CommSettingItemView dsTime;
    private ToggleButton tbDeviceSettingSound;
    private LinearLayout slItem2;
    private CommSettingItemView dsOdo;
    private CommSettingItemView dsAltitude;
    private CommSettingItemView dsSensor;

    private CommSettingItemView dsTarget;


    private CommSettingItemView dsPersonSetting;

    private LinearLayout slItem4;
    private LinearLayout slItem5;
    private ToggleButton tbDeleteRecord;
    private TextView tvDeleteDevice;

    private LinearLayout llSound;
    private View viewLineSensor;

    private LinearLayout llDeleteRecord;
    private LinearLayout llDeleteDevice;

    /**
     * productNo is forwarded as an intent extra, and showImage also parses it to choose the image
     * and the rows each model hides.
     */
    private String productNo;
    private String mac;

    /**
     * One field serves both the language and the time-format dialogs, so it only refers to the one
     * opened last; the fields exist so the dialogs can be closed on disconnect and in
     * onDestroyView.
     */
    private SingleDialog singleDialog;
    private DistanceDialog distanceDialog;
    private AltitudeDialog altitudeDialog;
    private DeviceUpgradeTipDialog deviceUpgradeTipDialog;

    /**
     * Parallel to languageNumList: the same index pairs a display name with its device number.
     * Both lists are null until first visibility and are rebuilt by showLanguage.
     */
    private List<String> languageNameList;
    private List<String> languageNumList;
    /**
     * Index 0 ("12h") stands for timeType 0 and index 1 ("24h") for timeType 1; updateSettingData,
     * showTimeDialog and its callback all rely on this order.
     */
    private final List<String> timeList = new ArrayList<>();
    /**
     * Holds the language name last shown, which showLanDialog uses to preselect the matching
     * entry.
     */
    private String currentLanguage;
    private DeviceSettingActivity deviceSettingActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // the reference is used later to ask for location permission from the altitude dialog.
        deviceSettingActivity = (DeviceSettingActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // initView assigns every view field here; most methods below use those fields without a
        // null check.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Without arguments productNo stays null, but showImage parses it, so callers are expected
        // to pass it.
        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
            mac = getArguments().getString("mac");
        }
        languageNameList = new ArrayList<>();
        languageNumList = new ArrayList<>();
        timeList.add("12h");
        timeList.add("24h");

        // The first fill runs before the toggle listeners exist, so its setChecked calls send no
        // sound command and do not change the delete-history state. Later refreshes run with the
        // listeners attached, so a checked state that changes there also passes through them.
        updateSettingData();
        updateStatus();
        updatePower();

        dsLanguage.setOnClickListener(this);
        dsPersonSetting.setOnClickListener(this);
        dsTime.setOnClickListener(this);
        slItem4.setOnClickListener(this);
        // Changes the bean in place (1 for on, 0 for off) and then sends that same value over BLE;
        // nothing is sent while the bean is null.
        tbDeviceSettingSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
            if (deviceSettingBean != null) {
                if (isChecked) {
                    deviceSettingBean.setSound(1);
                } else {
                    deviceSettingBean.setSound(0);
                }
                BleClient.setSound(deviceSettingBean.getSound());
            }
        });
        dsOdo.setOnClickListener(this);
        dsAltitude.setOnClickListener(this);
        // updateSettingData shows this toggle checked when getDelHistoryState() is 0.
        tbDeleteRecord.setOnCheckedChangeListener((buttonView, isChecked) -> DeviceController.getInstance().updateDelHistoryState(isChecked));
        dsSensor.setOnClickListener(this);
        tvDeleteDevice.setOnClickListener(this);
        llDeviceUpgrade.setOnClickListener(this);

        dsTarget.setOnClickListener(this);


        // The observation is tied to the fragment's lifecycle and ignores null values;
        // updateSettingData rereads the bean through getValue() rather than using the callback
        // argument.
        deviceViewModel.getDeviceSettingBean().observe(this, new Observer<DeviceSettingBean>() {
            @Override
            public void onChanged(DeviceSettingBean deviceSettingBean) {
                if (deviceSettingBean == null) {
                    return;
                }
                updateSettingData();
            }
        });
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * 更新设置数据
     */
    private void updateSettingData() {
        // A null slItem1 means the views are not inflated yet, so there is nothing to fill.
        if (slItem1 == null) {
            return;
        }
        // The four sections are made visible first. showImage may then hide some of them for the
        // model, and a null bean hides all four below.
        slItem1.setVisibility(View.VISIBLE);
        slItem2.setVisibility(View.VISIBLE);
        slItem5.setVisibility(View.VISIBLE);
        slItem4.setVisibility(View.VISIBLE);

        showImage();
        String deviceName = "";
        if (DeviceController.getInstance().getCurrentDevice() != null) {
            // The label is the version_ string, then ":V", then the device version, so version
            // "1.0.3" gives "<label>:V1.0.3".
            deviceName = getResString(R.string.version_) + ":V" + DeviceController.getInstance().getCurrentDevice().getVersion();
            tvVersion.setText(deviceName);
        }
        DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
        if (deviceSettingBean != null) {
            showLanguage(DeviceController.getInstance().getmDeviceInformation(), deviceSettingBean);
            // A timeType other than 0 or 1 leaves the time row showing whatever it showed before.
            if (deviceSettingBean.getTimeType() == 1) {
                dsTime.setValue(timeList.get(1));
            } else if (deviceSettingBean.getTimeType() == 0) {
                dsTime.setValue(timeList.get(0));
            }
            tbDeviceSettingSound.setChecked(deviceSettingBean.getSound() == 1);

            // The displayed odometer is capped: in metric mode 1000500 shows as "999999" plus the
            // km unit, otherwise values above 621371 show as 621371 miles. 999999 km times
            // 0.621371 is about 621371, so both caps mark the same distance.
            int od = UnitConversionUtil.distance2Int(deviceSettingBean.getOdo());
            if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
                if (od > 999999) {
                    dsOdo.setValue("999999" + getString(R.string.unit_km));
                } else {
                    dsOdo.setValue(od + getString(R.string.unit_km));
                }
            } else {
                if (od > 621371) {
                    dsOdo.setValue("621371" + getString(R.string.unit_mile));
                } else {
                    dsOdo.setValue(od + getString(R.string.unit_mile));
                }
            }

            // The stored altitude is divided by 100 before conversion, so a stored 12345 is passed
            // as 123.45f; the unit suffix comes from the returned UnitBean.
            UnitBean unitBean = UnitConversionUtil.altitudeSetting(deviceSettingBean.getAltitude() / 100f);
            dsAltitude.setValue(unitBean.getValue() + unitBean.getUnit());
            dsSensor.setValue("");
            tbDeleteRecord.setChecked(DeviceController.getInstance().getDelHistoryState() == 0);
        } else {
            slItem1.setVisibility(View.GONE);
            slItem2.setVisibility(View.GONE);
            slItem5.setVisibility(View.GONE);
            slItem4.setVisibility(View.GONE);
        }

        dsPersonSetting.setValue("");
        dsTarget.setValue("");

        // Paint.setFlags replaces every flag, which would drop anti-aliasing, so it is set again
        // right after.
        tvUpgrade.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUpgrade.getPaint().setAntiAlias(true);

        // This is the same three-way choice as updateStatus: without a current device the whole
        // strip is hidden, update state 1 shows the upgrade entry, and any other state shows the
        // connected row.
        if (DeviceController.getInstance().getCurrentDevice() != null) {
            if (DeviceController.getInstance().getDeviceUpdateState() == 1) {
                llDeviceUpgrade.setVisibility(View.VISIBLE);
                llDeviceConnected.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            } else {
                llDeviceUpgrade.setVisibility(View.GONE);
                llDeviceConnected.setVisibility(View.VISIBLE);
                llProgress.setVisibility(View.GONE);
            }
        } else {
            llDeviceUpgrade.setVisibility(View.GONE);
            llDeviceConnected.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
        }
    }

    private void showLanguage(DeviceInformation deviceInformation, DeviceSettingBean deviceSettingBean) {
        // If either input is null the language row is left as it was.
        if (deviceInformation == null || deviceSettingBean == null) {
            return;
        }
        // The stored languageName is a JSON array whose elements map to LanguageSelect. Elements
        // that map to null are skipped for both lists together, so the indices stay paired.
        LanguageEntity languageEntity = DbUtils.getLanguageEntity(deviceInformation.getLanguage());
        if (languageEntity != null) {
            JsonArray jsonElements = JsonParser.parseString(languageEntity.getLanguageName()).getAsJsonArray();
            languageNameList.clear();
            languageNumList.clear();
            for (JsonElement jsonElement : jsonElements) {
                LanguageSelect languageSelect = GsonUtils.json2Bean(jsonElement, LanguageSelect.class);
                if (languageSelect != null) {
                    languageNameList.add(languageSelect.getLanguageName());
                    languageNumList.add(languageSelect.getLanguageNum());
                }
            }
            for (int i = 0; i < languageNumList.size(); i++) {
                // Each language number is parsed as an int, and a non-numeric one throws
                // NumberFormatException. The first number equal to selectLanguage sets the row; if
                // none matches, currentLanguage and the row keep their previous value.
                if (Integer.parseInt(languageNumList.get(i)) == deviceSettingBean.getSelectLanguage()) {
                    currentLanguage = languageNameList.get(i);
                    dsLanguage.setValue(currentLanguage);
                    break;
                }
            }
        }
    }

    private void showImage() {
        // productNo must be numeric and must have an entry in deviceInfoSparseArray, since the
        // lookup result is used directly.
        ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
        // Model "10102" hides the language, time, reminder and target rows. "10104" hides whole
        // sections 1, 4 and 5 plus the altitude and target rows. Any other model keeps everything
        // that updateSettingData made visible.
        switch (productNo) {
            case "10102":
                dsLanguage.setVisibility(View.GONE);
                dsTime.setVisibility(View.GONE);
                slItem4.setVisibility(View.GONE);
                dsTarget.setVisibility(View.GONE);
                break;
            case "10104":
                slItem1.setVisibility(View.GONE);
                slItem4.setVisibility(View.GONE);
                dsAltitude.setVisibility(View.GONE);
                slItem5.setVisibility(View.GONE);
                dsTarget.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * precent is the amount done out of total. A total of 0 gives 0%. A nonzero result that rounds
     * down to 0 is raised to 1 so the bar moves, for example total 300 and precent 2 gives 200/300
     * = 0, shown as 1. The product precent * 100 is int arithmetic and exceeds Integer.MAX_VALUE
     * once precent passes 21474836.
     */
    private void updateProgress(int total, int precent) {
        int temp;
        if (total == 0) {
            temp = 0;
        } else {
            temp = precent * 100 / total;
            if (temp == 0) {
                temp = 1;
            }
        }
        pbProgress.setProgress(temp);
        // Once precent reaches total (also true for 0 of 0), the strip goes back to the upgrade or
        // connected state. Until then only the progress row is visible.
        if (precent >= total) {
            if (DeviceController.getInstance().getCurrentDevice() != null) {
                if (DeviceController.getInstance().getDeviceUpdateState() == 1) {
                    llDeviceUpgrade.setVisibility(View.VISIBLE);
                    llDeviceConnected.setVisibility(View.GONE);
                    llProgress.setVisibility(View.GONE);
                } else {
                    llDeviceUpgrade.setVisibility(View.GONE);
                    llDeviceConnected.setVisibility(View.VISIBLE);
                    llProgress.setVisibility(View.GONE);
                }
            } else {
                llDeviceUpgrade.setVisibility(View.GONE);
                llDeviceConnected.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            }
        } else {
            llDeviceUpgrade.setVisibility(View.GONE);
            llDeviceConnected.setVisibility(View.GONE);
            llProgress.setVisibility(View.VISIBLE);
        }
    }

    private void updatePower() {
        // dpv is null before the view is inflated, so the battery display is skipped.
        if (dpv == null) {
            return;
        }
        int power = deviceViewModel.getCurrentPower();
        // A power of 110 or more hides the percentage text, while the battery view still receives
        // the value.
        if (power >= 110) {
            tvPower.setVisibility(View.GONE);
        } else {
            tvPower.setVisibility(View.VISIBLE);
        }
        dpv.setPower(power);
        tvPower.setText(power + getResString(R.string.percent));
    }

    private void updateStatus() {
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            llDeviceUpgrade.setVisibility(View.GONE);
            llDeviceConnected.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
        } else {
            if (DeviceController.getInstance().getDeviceUpdateState() == 1) {
                llDeviceUpgrade.setVisibility(View.VISIBLE);
                llDeviceConnected.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            } else {
                llDeviceUpgrade.setVisibility(View.GONE);
                llDeviceConnected.setVisibility(View.VISIBLE);
                llProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called when the device disconnects; each close goes through closeDialogSafety, so a dialog
     * that was never created is passed as null.
     */
    private void dismissAllDialog() {
        closeDialogSafety(singleDialog);
        closeDialogSafety(distanceDialog);
        closeDialogSafety(altitudeDialog);
        closeDialogSafety(deviceUpgradeTipDialog);
    }

    @Override
    public void onClick(View v) {
        // Rows that open other screens first return if isFastClick reports a repeated tap.
        // Language, odometer, altitude, time and upgrade open dialogs instead.
        int i = v.getId();
        if (i == R.id.ds_language) {
            showLanDialog();

        } else if (i == R.id.ds_odo) {
            showOdoDialog();

        } else if (i == R.id.ds_altitude) {
            showAltitudeDialog();

        } else if (i == R.id.ds_sensor) {
            if (isFastClick()) {
                return;
            }
            Intent sensorIntent = new Intent(context, SensorPairListActivity.class);
            sensorIntent.putExtra("productNo", productNo);
            sensorIntent.putExtra("mac", mac);
            startActivity(sensorIntent);
        } else if (i == R.id.tv_delete_device) {
            // Deleting the device is handed off as an event; this fragment shows no confirmation
            // of its own.
            EventBus.getDefault().post(new ShowDelDevDialogEvent());
        } else if (i == R.id.ll_device_upgrade) {
            upgradeDialog();

        } else if (i == R.id.ds_data_manager) {
            if (isFastClick()) {
                return;
            }
            Intent dataIntent = new Intent(context, FileManageActivity.class);
            // The "type" extra is 1 for this row and 0 for ds_data_manager_1; the same screen is
            // opened for both.
            dataIntent.putExtra("type", 1);
            startActivity(dataIntent);

        } else if (i == R.id.ds_data_manager_1) {
            if (isFastClick()) {
                return;
            }
            Intent dataIntent = new Intent(context, FileManageActivity.class);
            dataIntent.putExtra("type", 0);
            startActivity(dataIntent);

        } else if (i == R.id.ds_target) {
            if (isFastClick()) {
                return;
            }
            Intent targetIntent = new Intent(context, WarningSettingActivity.class);
            targetIntent.putExtra("productNo", productNo);
            targetIntent.putExtra("mac", mac);
            startActivity(targetIntent);

        } else if (i == R.id.ds_person_setting) {
            if (isFastClick()) {
                return;
            }
            Intent settingIntent = new Intent(context, PersonalInfoActivity.class);
            settingIntent.putExtra("isInDevSetting", true);
            startActivity(settingIntent);

        } else if (i == R.id.ds_time) {
            showTimeDialog();

        } else if (i == R.id.sl_item4) {
            if (isFastClick()) {
                return;
            }
            Intent reminderIntent = new Intent(context, MsgReminderActivity.class);
            reminderIntent.putExtra("productNo", productNo);
            reminderIntent.putExtra("mac", mac);
            startActivity(reminderIntent);

        }
    }

    private void showLanDialog() {
        DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
        // The language list is filled only by showLanguage, so the dialog does not open until a
        // language entity has been loaded.
        if (deviceSettingBean == null || languageNameList == null || languageNameList.size() <= 0) {
            return;
        }
        // Defaults to the first entry when currentLanguage is null or not in the list, since
        // equals then never matches.
        int selectIndex = 0;
        for (int i = 0; i < languageNameList.size(); i++) {
            if (languageNameList.get(i).equals(currentLanguage)) {
                selectIndex = i;
                break;
            }
        }
        singleDialog = new SingleDialog(context, languageNameList, getResString(R.string.device_language), selectIndex);
        // position indexes both parallel lists. The bean is updated in place and the parsed number
        // is sent to the device.
        singleDialog.setSelectClickListener((name, position) -> {
            currentLanguage = languageNameList.get(position);
            dsLanguage.setValue(currentLanguage);
            deviceSettingBean.setSelectLanguage(Integer.parseInt(languageNumList.get(position)));
            BleClient.setLanguage(Integer.parseInt(languageNumList.get(position)));
        });
        singleDialog.show();
    }

    private void showOdoDialog() {
        // The starting value is parsed from the odometer row, so Integer.parseInt requires
        // getVal() to return only digits.
        int odo = Integer.parseInt(dsOdo.getVal());
        distanceDialog = new DistanceDialog(context, odo, productNo);
        distanceDialog.setDistanceDialogListener(distance -> {
            DeviceSettingBean devSetting = deviceViewModel.getDeviceSettingBean().getValue();
            if (devSetting == null) {
                return;
            }
            // The row shows the entered distance with the current unit; distance2m then converts
            // it to the value that is sent over BLE and stored in the bean.
            String unit = UnitConversionUtil.getUnit();
            dsOdo.setValue(distance + unit);
            int distance1 = UnitConversionUtil.distance2m(distance);
            BleClient.setOdo(distance1);
            devSetting.setOdo(distance1);
        });
        distanceDialog.show();
    }

    /**
     * 海拔
     */
    private void showAltitudeDialog() {
        DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
        if (deviceSettingBean == null) {
            return;
        }
        // Uses the same divide-by-100 conversion as the display. A null value starts the dialog at
        // 0.
        UnitBean unitBean = UnitConversionUtil.altitudeSetting(deviceSettingBean.getAltitude() / 100f);
        altitudeDialog = new AltitudeDialog(context, unitBean.getValue() == null ? 0 : Integer.parseInt(unitBean.getValue()));
        // The callback captures the unitBean computed when the dialog opened, so the suffix it
        // writes is the unit in force at that moment.
        altitudeDialog.setAltitudeDialogListener(altitude -> {
            dsAltitude.setValue(altitude + unitBean.getUnit());
            int altitude1 = UnitConversionUtil.altitude2Int(altitude);
            BleClient.setAltitude(altitude1);
            deviceSettingBean.setAltitude(altitude1);
        });
        // Permission requests go through the host activity; the resulting location arrives as a
        // GetLocationEvent, handled by getLocationEvent below.
        altitudeDialog.setPermissionListener(new AltitudeDialog.PermissionListener() {
            @Override
            public void onGetPermission() {
                deviceSettingActivity.checkLocPermissions(true);
            }
        });
        altitudeDialog.show();
    }

    private void showTimeDialog() {
        DeviceSettingBean deviceSettingBean = deviceViewModel.getDeviceSettingBean().getValue();
        if (deviceSettingBean == null) {
            return;
        }
        String current = "";
        // Maps timeType to its label; any other timeType leaves current empty, and the search
        // below then keeps index 0.
        if (deviceSettingBean.getTimeType() == 1) {
            current = timeList.get(1);
        } else if (deviceSettingBean.getTimeType() == 0) {
            current = timeList.get(0);
        }
        int selectIndex = 0;
        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).equals(current)) {
                selectIndex = i;
                break;
            }
        }
        singleDialog = new SingleDialog(context, timeList, getResString(R.string.time_format_setting), selectIndex);
        singleDialog.setSelectClickListener((name, position) -> {
            dsTime.setValue(name);
            // Position 1 ("24h") becomes timeType 1 and every other position becomes 0; the stored
            // value is what gets sent.
            if (position == 1) {
                deviceSettingBean.setTimeType(1);
            } else {
                deviceSettingBean.setTimeType(0);
            }
            BleClient.setTimeFormat(deviceSettingBean.getTimeType());
        });
        singleDialog.show();
    }

    private void upgradeDialog() {

        // The upgrade starts only with a current device, device power above 20 and, when the
        // phone's level can be read, phone battery above 20. A device power of exactly 20 shows
        // the low-battery tip, while 21 moves on to the phone check.
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            return;
        }
        if (deviceViewModel.getCurrentPower() <= 20) {
            String tips = getResString(R.string.low_batter_tips);
            deviceUpgradeTipDialog = new DeviceUpgradeTipDialog(context, tips);
            deviceUpgradeTipDialog.show();
            return;
        }
        BatteryManager mBatteryManager;
        // If the battery service is unavailable, the phone check is skipped and the upgrade can
        // still start.
        if ((mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)) != null
                && mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) <= 20) {
            String tips = getResString(R.string.low_batter_phone_tips);
            deviceUpgradeTipDialog = new DeviceUpgradeTipDialog(context, tips);
            deviceUpgradeTipDialog.show();
            return;
        }
        // Starting the OTA is left to whoever subscribes to StartOtaEvent; progress comes back
        // through DataProgressEvent.
        EventBus.getDefault().post(new StartOtaEvent());
    }

    private void initView(View view) {
        ivDevice = view.findViewById(R.id.iv_device);
        dpv = view.findViewById(R.id.dpv);
        tvPower = view.findViewById(R.id.tv_power);
        tvVersion = view.findViewById(R.id.tv_version);
        llDeviceConnected = view.findViewById(R.id.ll_device_connected);
        llDeviceUpgrade = view.findViewById(R.id.ll_device_upgrade);
        tvUpgrade = view.findViewById(R.id.tv_upgrade);
        llProgress = view.findViewById(R.id.ll_progress);
        pbProgress = view.findViewById(R.id.pb_progress);
        slItem1 = view.findViewById(R.id.sl_item1);
        dsLanguage = view.findViewById(R.id.ds_language);
        dsTime = view.findViewById(R.id.ds_time);
        tbDeviceSettingSound = view.findViewById(R.id.tb_device_setting_sound);
        slItem2 = view.findViewById(R.id.sl_item2);
        dsOdo = view.findViewById(R.id.ds_odo);
        dsAltitude = view.findViewById(R.id.ds_altitude);
        dsSensor = view.findViewById(R.id.ds_sensor);

        dsTarget = view.findViewById(R.id.ds_target);

        dsPersonSetting = view.findViewById(R.id.ds_person_setting);
        slItem4 = view.findViewById(R.id.sl_item4);
        slItem5 = view.findViewById(R.id.sl_item5);
        tbDeleteRecord = view.findViewById(R.id.tb_delete_record);
        tvDeleteDevice = view.findViewById(R.id.tv_delete_device);
        llSound = view.findViewById(R.id.ll_sound);
        viewLineSensor = view.findViewById(R.id.view_line_sensor);
        llDeleteRecord = view.findViewById(R.id.ll_delete_record);
        llDeleteDevice = view.findViewById(R.id.ll_delete_device);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent e) {
        // A full refresh redraws the odometer and altitude in the newly selected unit.
        updateSettingData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataProgressEvent(DataProgressEvent e) {
        // A null event is ignored, so the progress strip keeps its current state.
        if (e == null) {
            return;
        }
        updateProgress(e.getTotal(), e.getCurrent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkDevUpgradeEvent(CheckDevUpgradeEvent e) {
        // Refreshes only the upgrade or connected strip, not the setting rows.
        updateStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent e) {
        updatePower();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otaFailEvent(OtaFailEvent e) {
        // A full refresh hides the progress row and shows the upgrade or connected state again.
        updateSettingData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent e) {
        // 0: disconnected, 2: connected
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            // At status 0 the progress row is hidden and every open dialog is closed. Status 2
            // refreshes the rows, the strip and the battery; any other status changes nothing.
            llProgress.setVisibility(View.GONE);
            dismissAllDialog();
        } else if (DeviceController.getInstance().getDeviceStatus() == 2) {
            updateSettingData();
            updateStatus();
            updatePower();
        }
    }

    //获取位置更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent event) {
        // The phone altitude is only pushed into the dialog while it is on screen.
        if (altitudeDialog != null && altitudeDialog.isShowing()) {
            altitudeDialog.setPhoneAltitude();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the same four dialogs as dismissAllDialog.
        closeDialogSafety(singleDialog);
        closeDialogSafety(distanceDialog);
        closeDialogSafety(altitudeDialog);
        closeDialogSafety(deviceUpgradeTipDialog);

        // Unregistering here pairs with the registration in onFragmentFirstVisible, so no events
        // arrive after the views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
