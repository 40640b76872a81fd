/*
 * Shows a connected device's basic settings and sends the user's changes back over BLE through
 * BleClient. On first visibility it reads mac and productNo from its arguments and builds the
 * option lists. It then shows or hides rows by product model and firmware version, renders each
 * setting from deviceViewModel's LiveData, and observes that data for later updates. Switches and
 * seek bars change the current LiveData value in place and send it. List rows open a SingleDialog
 * or a distance dialog, and the chosen value is what gets sent. Whole and common maintenance
 * values come from a database entity that updateUi reloads on first visibility and on each
 * UpdateDevSettingEvent.
 */
package com.belrerio.mema.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.DeviceInitialPwSettingActivity;
import com.belrerio.mema.DevicePwSettingActivity;
import com.belrerio.mema.MsgReminderActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SetGpsModeActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.AutoOffSetting;
import com.belrerio.mema.ble.bean.BackLightSetting;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.ble.bean.LightnessSetting;
import com.belrerio.mema.ble.bean.LocTypeSetting;
import com.belrerio.mema.ble.bean.MaintainSetting;
import com.belrerio.mema.ble.bean.NaviDialogSetting;
import com.belrerio.mema.ble.bean.SavaPowerSetting;
import com.belrerio.mema.ble.bean.ThemeSetting;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.dialog.CommonMaintainDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.dialog.WarningDistanceDialog;
import com.belrerio.mema.eventbus.UpdateDevSettingEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasicSettingsFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvRemind;

    private CommSettingItemView dsPwSetting;
    private CommSettingItemView dsLanguage;
    private CommSettingItemView dsTime;
    private ToggleButton tbDeviceSettingSound;
    private ToggleButton tbDeleteRecord;
    private ToggleButton tbMaintain;
    private CommSettingItemView csDistance;
    private CommSettingItemView dsBacklight;
    private CommSettingItemView dsAutoOff;
    private CommSettingItemView dsShowMode;
    private SeekBar sbLightness;
    private CommSettingItemView dsBacklightTime;
    private LinearLayout viewBacklight;
    private LinearLayout viewMaintenance;
    private LinearLayout viewNavi;
    private ToggleButton tbNavi;
    private View viewLocMode;
    private LinearLayout viewWholeMaintenance;
    private ToggleButton tbWholeMaintain;
    private CommSettingItemView csWholeDistance;
    private View viewLine1;
    private LinearLayout viewCommonMaintenance;
    private ToggleButton tbCommonMaintain;
    private CommSettingItemView csCommonDistance;
    private ToggleButton tbSavePower;
    private LinearLayout viewSavePower;
    private LinearLayout viewSound;
    private TextView tvGpsMode;
    private CommSettingItemView dsBacklightTime1;
    private LinearLayout viewBacklight1;
    private ToggleButton tbLight;
    private ToggleButton tbLightAuto;
    private SeekBar sbLightness1;
    private LinearLayout viewReminder;


    private WarningDistanceDialog warningDistanceDialog;
    private SingleDialog languageDialog;
    private SingleDialog timeDialog;
    private SingleDialog backlightDialog;
    private SingleDialog autoOffDialog;
    private SingleDialog showModeDialog;

    /**
     * Holds the display name, not the language number. showLanguage sets it, and
     * showLanguageDialog matches it against languageNameList to choose the preselected row.
     */
    private String currentLanguage;//当前选中的语言
    /**
     * languageNameList and languageNumList run in parallel: name i labels number i. Each number
     * must parse as an int. showLanguage refills both from deviceViewModel.
     */
    private List<String> languageNameList;
    private List<String> languageNumList;
    private List<String> showModeList;
    private List<String> timeList;
    /**
     * The position in backlightList is the backlight type value. updateBackLight shows the label
     * at index type, and showBacklightDialog sends the chosen position as type. Entry order
     * therefore carries meaning, and model-specific entries are only ever appended at the end.
     */
    private List<String> backlightList;
    /**
     * The position in autoOffList is the value sent by showAutoOffDialog and read back by
     * updateAutoOff, so its order carries meaning just like backlightList.
     */
    private List<String> autoOffList;
    private List<String> locTypeList;

    private CommonMaintainDialog commonMaintainDialog;
    private String productNo;
    private String mac;
    /**
     * updateUi loads this from the database for the current user and mac. The whole and common
     * maintenance switches and dialogs change it, then send the entire object with
     * BleClient.setWholeMaintain.
     */
    private DeviceSettingEntity deviceSettingEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookup happens here. Lists, listeners and data binding wait until
        // onFragmentFirstVisible, so until then the views show their layout defaults.
        View view = inflater.inflate(R.layout.fm_basic_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Without arguments, mac and productNo stay null, and updateUi then queries the database
        // with a null mac.
        if (getArguments() != null) {
            mac = getArguments().getString("mac");
            productNo = getArguments().getString("productNo");
        }
        languageNameList = new ArrayList<>();
        languageNumList = new ArrayList<>();
        showModeList = new ArrayList<>();
        timeList = new ArrayList<>();
        timeList.add("12h");
        timeList.add("24h");

        // The six base labels fill types 0 to 5. Model branches below may append auto_backlight as
        // type 6. For example, type 6 shows that label on an L3 device. On an E1 device at version
        // 3004 or below the list has no seventh entry, so updateBackLight leaves the rows
        // unchanged.
        backlightList = new ArrayList<>();
        backlightList.add("10" + getResString(R.string.sec_));
        backlightList.add("30" + getResString(R.string.sec_));
        backlightList.add("1" + getResString(R.string.min_));
        backlightList.add("3" + getResString(R.string.min_));
        backlightList.add("5" + getResString(R.string.min_));
        backlightList.add(getResString(R.string.all_light));

        showModeList.add(getResString(R.string.mode_auto));
        showModeList.add(getResString(R.string.mode_day));
        showModeList.add(getResString(R.string.mode_night));

        // Base labels are types 0 to 2. Most model branches append never as type 3.
        autoOffList = new ArrayList<>();
        autoOffList.add("10" + getResString(R.string.min_));
        autoOffList.add("30" + getResString(R.string.min_));
        autoOffList.add("1" + getResString(R.string.hour));

        // These are display labels only. When supportType is neither 1 nor 2, updateGpsMode maps
        // mode codes onto these three indexes. Under a Russian locale the third label uses
        // Cyrillic spelling.
        locTypeList = new ArrayList<>();
        locTypeList.add("GPS+GALILEO");
        locTypeList.add("GPS+BEIDOU");
        if (AppUtils.isRu()) {
            locTypeList.add("GPS+ГЛОНАСС");
        } else {
            locTypeList.add("GPS+GLONASS");
        }

        // This runs before the model checks. Any later branch that hides dsBacklight overrides the
        // VISIBLE set here.
        if (DeviceController.getInstance().isOldE1Device()) {
            dsAutoOff.setVisibility(View.GONE);
            dsBacklight.setVisibility(View.GONE);
        } else {
            dsAutoOff.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.VISIBLE);
        }

        // Only the first matching model branch applies. Each one appends list entries and toggles
        // rows. The lists are complete before setSettingInfo runs, which matters because its
        // renderers index into them.
        if (DeviceHelper.isL4Device(productNo)) {
            dsPwSetting.setVisibility(View.GONE);

            tvRemind.setText(R.string.call_remind);
            viewBacklight.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.GONE);
            dsLanguage.setVisibility(View.GONE);
            viewMaintenance.setVisibility(View.GONE);
            autoOffList.add(getResString(R.string.never));
            viewSavePower.setVisibility(View.VISIBLE);
            backlightList.add(getResString(R.string.auto_backlight));
        } else if (DeviceHelper.isM22Device(productNo)) {
            dsPwSetting.setVisibility(View.GONE);
            tvRemind.setText(R.string.call_remind);
            viewBacklight.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.GONE);
            dsLanguage.setVisibility(View.GONE);
            viewMaintenance.setVisibility(View.GONE);
            autoOffList.add(getResString(R.string.never));
            viewSavePower.setVisibility(View.VISIBLE);
            backlightList.add(getResString(R.string.auto_backlight));
        }  else if (DeviceHelper.isS1Device(productNo)) {
            dsPwSetting.setVisibility(View.GONE);
            tvRemind.setText(R.string.call_remind);
            viewBacklight.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.GONE);
            dsLanguage.setVisibility(View.GONE);
            viewMaintenance.setVisibility(View.GONE);
            autoOffList.add(getResString(R.string.never));
            viewSavePower.setVisibility(View.VISIBLE);
            backlightList.add(getResString(R.string.auto_backlight));
            dsAutoOff.setVisibility(View.GONE);
            viewSound.setVisibility(View.GONE);
        } else if (DeviceHelper.isS2Device(productNo)) {
            backlightList.add(getResString(R.string.auto_backlight));
            viewNavi.setVisibility(View.VISIBLE);
            viewLocMode.setVisibility(View.VISIBLE);
            dsShowMode.setVisibility(View.VISIBLE);
            viewBacklight.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.GONE);
            viewSavePower.setVisibility(View.VISIBLE);
            autoOffList.add(getResString(R.string.never));
        } else if (DeviceHelper.isL3Device(productNo)) {
            dsPwSetting.setVisibility(View.GONE);
            tvRemind.setText(R.string.call_remind);
            backlightList.add(getResString(R.string.auto_backlight));
            viewLocMode.setVisibility(View.VISIBLE);
            viewBacklight.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.GONE);
            dsLanguage.setVisibility(View.GONE);
            viewMaintenance.setVisibility(View.GONE);

            // The save power row is shown only when getCurBleVersion returns 2107 or more. Below
            // that, the row keeps the visibility it already has.
            if (DeviceController.getInstance().getCurBleVersion() >= 2107) {
                viewSavePower.setVisibility(View.VISIBLE);
            }
            autoOffList.add(getResString(R.string.never));

        } else if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo)) {
            backlightList.add(getResString(R.string.auto_backlight));
            viewNavi.setVisibility(View.VISIBLE);
            viewLocMode.setVisibility(View.VISIBLE);
            dsShowMode.setVisibility(View.VISIBLE);
            viewBacklight.setVisibility(View.VISIBLE);
            dsBacklight.setVisibility(View.GONE);
            if (DeviceController.getInstance().getCurBleVersion() >= 2106) {
                viewSavePower.setVisibility(View.VISIBLE);
            }
            autoOffList.add(getResString(R.string.never));
        } else if (DeviceHelper.isL1Device(productNo)) {
            // L1 trace by version: 1000 gets never but no auto backlight; exactly 1011 gets
            // neither; 1100 gets auto backlight only; 1200 gets auto backlight, the split
            // maintenance rows, save power, location mode and never. The two never conditions
            // cannot both hold, so never is appended at most once.
            if (DeviceController.getInstance().getCurBleVersion() < 1011) {
                autoOffList.add(getResString(R.string.never));
            }
            if (DeviceController.getInstance().getCurBleVersion() > 1011) {
                backlightList.add(getResString(R.string.auto_backlight));
            }
            if (DeviceController.getInstance().getCurBleVersion() > 1107) {
                viewMaintenance.setVisibility(View.GONE);
                viewWholeMaintenance.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.VISIBLE);
                viewCommonMaintenance.setVisibility(View.VISIBLE);
                viewSavePower.setVisibility(View.VISIBLE);
                autoOffList.add(getResString(R.string.never));
                viewLocMode.setVisibility(View.VISIBLE);
            }
        } else if (DeviceHelper.isE1Device(productNo)) {
            if (DeviceController.getInstance().getCurBleVersion() > 3004) {
                backlightList.add(getResString(R.string.auto_backlight));
            }
        } else if (DeviceHelper.isG1Device(productNo)) {
            viewMaintenance.setVisibility(View.GONE);
            viewWholeMaintenance.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            viewCommonMaintenance.setVisibility(View.VISIBLE);
            viewSavePower.setVisibility(View.VISIBLE);
            autoOffList.add(getResString(R.string.never));
            viewLocMode.setVisibility(View.VISIBLE);
        }
        // setSettingInfo must follow the list setup because its renderers index the lists.
        // updateUi loads deviceSettingEntity, which updateWholeMaintain reads.
        setSettingInfo();
        updateUi();

        dsLanguage.setOnClickListener(this);
        dsTime.setOnClickListener(this);
        dsPwSetting.setOnClickListener(this);
        csDistance.setOnClickListener(this);
        dsBacklight.setOnClickListener(this);
        dsAutoOff.setOnClickListener(this);
        dsBacklightTime.setOnClickListener(this);
        dsShowMode.setOnClickListener(this);
        viewLocMode.setOnClickListener(this);
        csWholeDistance.setOnClickListener(this);
        csCommonDistance.setOnClickListener(this);
        dsBacklightTime1.setOnClickListener(this);
        viewReminder.setOnClickListener(this);

        // Writes happen only in onStopTrackingTouch, so one drag sends one setLightness with the
        // final progress. The current LightnessSetting is changed in place. Nothing is sent if no
        // setting has loaded.
        sbLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LightnessSetting lightnessSetting = deviceViewModel.getLightnessSetting().getValue();
                if (lightnessSetting != null) {
                    lightnessSetting.setLightness(seekBar.getProgress());
                    BleClient.setLightness(lightnessSetting);
                }

            }
        });

        // Same behaviour as sbLightness, on the same LightnessSetting object. updateLightness
        // keeps both bars at the same progress.
        sbLightness1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LightnessSetting lightnessSetting = deviceViewModel.getLightnessSetting().getValue();
                if (lightnessSetting != null) {
                    lightnessSetting.setLightness(seekBar.getProgress());
                    BleClient.setLightness(lightnessSetting);
                }

            }
        });

        // Sets only the enable flag to 1 or 0 on the current BackLightSetting, leaving type and
        // autoEnable as they were, then sends the whole object.
        tbLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BackLightSetting backLightSetting = deviceViewModel.getBackLight().getValue();
                if (backLightSetting == null) {
                    return;
                }
                backLightSetting.setEnable(isChecked ? 1 : 0);
                BleClient.setBackLight(backLightSetting);

            }
        });

        // Sets only the autoEnable flag to 1 or 0 on the shared BackLightSetting, then sends the
        // whole object, including the current enable flag and type.
        tbLightAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BackLightSetting backLightSetting = deviceViewModel.getBackLight().getValue();
                if (backLightSetting == null) {
                    return;
                }
                backLightSetting.setAutoEnable(isChecked ? 1 : 0);
                BleClient.setBackLight(backLightSetting);

            }
        });

        // greenrobot EventBus throws if the same subscriber registers twice. The check prevents
        // that if this method runs again. onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Uses the same pattern for each setting: render the current LiveData value at once, observe
     * it with this fragment as lifecycle owner for later changes, then attach the control's
     * listener where there is one.
     */
    private void setSettingInfo() {
        //删除当前骑行记录
        tbDeleteRecord.setChecked(DeviceController.getInstance().getDelHistoryState() == 0);
        // The switch is checked when the stored history state is 0. Toggling passes the boolean
        // straight to DeviceController.updateDelHistoryState.
        tbDeleteRecord.setOnCheckedChangeListener((buttonView, isChecked) -> DeviceController.getInstance().updateDelHistoryState(isChecked));
        //更新device Bean
        updateDeviceBean(deviceViewModel.getDeviceSettingBean().getValue());
        //根据LiveData，更新设置选项，设置监听
        deviceViewModel.getDeviceSettingBean().observe(this, deviceSettingBean -> updateDeviceBean(deviceSettingBean));

        //按键声音
        tbDeviceSettingSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stores 1 or 0 on the current DeviceSettingBean, then sends only the sound value. If
            // no bean has loaded, nothing happens.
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

        //设备维护提示
        MaintainSetting value = deviceViewModel.getMaintainSetting().getValue();
        updateMaintain(value);
        deviceViewModel.getMaintainSetting().observe(this, maintainSetting -> updateMaintain(maintainSetting));
        // This listener acts on the MaintainSetting current when the switch is toggled. It does
        // nothing if no setting has loaded by then. Enable and type are always written together as
        // the same 1 or 0.
        tbMaintain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MaintainSetting current = deviceViewModel.getMaintainSetting().getValue();
            if (current == null) {
                return;
            }
            current.setEnable(isChecked ? 1 : 0);
            current.setType(isChecked ? 1 : 0);
            BleClient.setMaintain(current);

        });

        //背光设置
        BackLightSetting backLight = deviceViewModel.getBackLight().getValue();
        // A null BackLightSetting leaves both backlight rows showing their layout text until the
        // observer delivers a value.
        updateBackLight(backLight);
        deviceViewModel.getBackLight().observe(this, backLightSetting -> updateBackLight(backLightSetting));

        //自动关闭显示
        AutoOffSetting autoOffSetting = deviceViewModel.getAutoOff().getValue();
        updateAutoOff(autoOffSetting);
        deviceViewModel.getAutoOff().observe(this, value1 -> updateAutoOff(value1));

        // Theme and navigation dialog rows are bound only for L2, L2 plus and S2, the same models
        // whose branches make dsShowMode and viewNavi visible.
        if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {
            updateShowMode(deviceViewModel.getThemeSetting().getValue());
            deviceViewModel.getThemeSetting().observe(this, themeSetting -> updateShowMode(themeSetting));
            updateNaviDialogSetting(deviceViewModel.getNaviDialogSetting().getValue());
            deviceViewModel.getNaviDialogSetting().observe(this, value1 -> updateNaviDialogSetting(value1));

            tbNavi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NaviDialogSetting naviDialogSetting = deviceViewModel.getNaviDialogSetting().getValue();
                    if (naviDialogSetting != null) {
                        naviDialogSetting.setState(isChecked ? 1 : 0);
                        BleClient.setNaviDialog(naviDialogSetting);
                    }

                }
            });
        }
        // Lightness, location type and save power are bound for every model, whether or not their
        // rows are visible.
        updateLightness(deviceViewModel.getLightnessSetting().getValue());
        deviceViewModel.getLightnessSetting().observe(this, lightnessSetting -> updateLightness(lightnessSetting));

        updateGpsMode(deviceViewModel.getLocTypeSetting().getValue());
        deviceViewModel.getLocTypeSetting().observe(this, locTypeSetting -> updateGpsMode(locTypeSetting));

        SavaPowerSetting savaPowerSetting = deviceViewModel.getSavaPowerSetting().getValue();
        updateSavePowerMode(savaPowerSetting);
        deviceViewModel.getSavaPowerSetting().observe(this, savaPowerSetting1 -> updateSavePowerMode(savaPowerSetting1));
        // Works like the other switches: writes state 1 or 0 on the current SavaPowerSetting and
        // sends it, or does nothing if none has loaded.
        tbSavePower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavaPowerSetting savaPowerSetting = deviceViewModel.getSavaPowerSetting().getValue();
                if (savaPowerSetting != null) {
                    savaPowerSetting.setState(isChecked ? 1 : 0);
                    BleClient.setSavePower(savaPowerSetting);
                }
            }
        });
    }

    private void updateSavePowerMode(SavaPowerSetting value) {
        if (value != null) {
            // State 1 means on. Any other value unchecks the switch. A null value leaves the
            // switch as it is.
            tbSavePower.setChecked(value.getState() == 1);
        }
    }

    /**
     * 更新设备设置信息
     *
     * @param deviceSettingBean
     */
    private void updateDeviceBean(DeviceSettingBean deviceSettingBean) {
        if (deviceSettingBean != null) {
            //显示语言
            showLanguage(deviceSettingBean);
            //时间格式
            if (deviceSettingBean.getTimeType() == 1) {
                dsTime.setValue(timeList.get(1));
            } else if (deviceSettingBean.getTimeType() == 0) {
                dsTime.setValue(timeList.get(0));
            }
            //按键声音
            tbDeviceSettingSound.setChecked(deviceSettingBean.getSound() == 1);
        }
    }

    private void updateGpsMode(LocTypeSetting locTypeSetting) {
        if (locTypeSetting != null) {
            // Picks one of two code tables by supportType. The null check comes first so comparing
            // with 1 or 2 never unboxes a null. With support 1 or 2, modes 0, 1, 8, 5 and 9 map to
            // separate string resources. Otherwise modes 3, 0 and 7 pick locTypeList entries 0, 1
            // and 2. Mode 206 shows close in both tables. Any unlisted mode leaves the text
            // unchanged.
            if (locTypeSetting.getSupportType() != null && (locTypeSetting.getSupportType() == 1 || locTypeSetting.getSupportType() == 2)) {
                if (locTypeSetting.getMode() == 0) {
                    tvGpsMode.setText(R.string.gps_mode_2);
                } else if (locTypeSetting.getMode() == 1) {
                    tvGpsMode.setText(R.string.gps_mode_1);
                } else if (locTypeSetting.getMode() == 8) {
                    tvGpsMode.setText(R.string.gps_mode_3);
                } else if (locTypeSetting.getMode() == 5) {
                    tvGpsMode.setText(R.string.gps_mode_4);
                } else if (locTypeSetting.getMode() == 9) {
                    tvGpsMode.setText(R.string.gps_mode_5);
                } else if (locTypeSetting.getMode() == 206) {
                    tvGpsMode.setText(R.string.close);
                }
            } else {
                if (locTypeSetting.getMode() == 3) {
                    tvGpsMode.setText(locTypeList.get(0));
                } else if (locTypeSetting.getMode() == 0) {
                    tvGpsMode.setText(locTypeList.get(1));
                } else if (locTypeSetting.getMode() == 7) {
                    tvGpsMode.setText(locTypeList.get(2));
                } else if (locTypeSetting.getMode() == 206) {
                    tvGpsMode.setText(R.string.close);
                }
            }

        }
    }

    private void updateShowMode(ThemeSetting themeSetting) {
        // The mode indexes showModeList (auto, day, night). Modes of 3 or more are ignored and the
        // row keeps its previous text.
        if (themeSetting != null && themeSetting.getMode() < showModeList.size()) {
            dsShowMode.setValue(showModeList.get(themeSetting.getMode()));
        }
    }

    private void updateLightness(LightnessSetting lightnessSetting) {
        if (lightnessSetting == null) {
            return;
        }
        // Both bars receive the same value, whichever one the model shows.
        sbLightness.setProgress(lightnessSetting.getLightness());
        sbLightness1.setProgress(lightnessSetting.getLightness());
    }

    private void updateMaintain(MaintainSetting maintainSetting) {
        if (maintainSetting == null) {
            return;
        }
        // Enable 1 checks the switch and shows the distance row. Any other value hides it. The
        // distance text is refreshed either way, as distance2Int's result followed by getUnit.
        if (maintainSetting.getEnable() == 1) {
            tbMaintain.setChecked(true);
            csDistance.setVisibility(View.VISIBLE);
        } else {
            tbMaintain.setChecked(false);
            csDistance.setVisibility(View.GONE);
        }
        String distanceStr = UnitConversionUtil.distance2Int(maintainSetting.getDistance()) + UnitConversionUtil.getUnit();
        csDistance.setValue(distanceStr);
    }

    /**
     * Reads deviceSettingEntity, so updateUi must assign it first. The switches are set before
     * this call attaches its listeners. The listeners read the field rather than a local, so they
     * always act on the entity loaded by the latest updateUi.
     */
    private void updateWholeMaintain() {
        if (deviceSettingEntity.getMaintainDistanceSwitch() == 1) {
            tbWholeMaintain.setChecked(true);
            csWholeDistance.setVisibility(View.VISIBLE);
        } else {
            tbWholeMaintain.setChecked(false);
            csWholeDistance.setVisibility(View.GONE);
        }
        String distanceStr = UnitConversionUtil.distance2Int(deviceSettingEntity.getMaintainDistance()) + UnitConversionUtil.getUnit();
        csWholeDistance.setValue(distanceStr);

        tbWholeMaintain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stores the switch as 1 or 0 on the entity, then sends the whole entity. The common
            // maintenance switch below sends through the same setWholeMaintain call.
            deviceSettingEntity.setMaintainDistanceSwitch(isChecked ? 1 : 0);
            BleClient.setWholeMaintain(deviceSettingEntity);
        });

        if (deviceSettingEntity.getCommonMaintainDistanceSwitch() == 1) {
            tbCommonMaintain.setChecked(true);
            csCommonDistance.setVisibility(View.VISIBLE);
        } else {
            tbCommonMaintain.setChecked(false);
            csCommonDistance.setVisibility(View.GONE);
        }
        String distanceStr1 = UnitConversionUtil.distance2Int(deviceSettingEntity.getCommonMaintainDistance()) + UnitConversionUtil.getUnit();
        csCommonDistance.setValue(distanceStr1);

        tbCommonMaintain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            deviceSettingEntity.setCommonMaintainDistanceSwitch(isChecked ? 1 : 0);
            BleClient.setWholeMaintain(deviceSettingEntity);
        });
    }

    private void updateBackLight(BackLightSetting backLightSetting) {
        // Both dsBacklight and dsBacklightTime get the same label, even though each model shows
        // only one of them. A type past the end of backlightList leaves both unchanged.
        if (backLightSetting != null && backLightSetting.getType() < backlightList.size()) {
            dsBacklight.setValue(backlightList.get(backLightSetting.getType()));
            dsBacklightTime.setValue(backlightList.get(backLightSetting.getType()));
        }
    }

    private void updateAutoOff(AutoOffSetting value) {
        if (value == null) {
            return;
        }
        // An out-of-range type falls back to the last label. With never appended the list has 4
        // entries, so type 3 and type 7 both show never. Without never, type 3 shows the 1 hour
        // label.
        if (value.getType() < autoOffList.size()) {
            dsAutoOff.setValue(autoOffList.get(value.getType()));
        } else {
            dsAutoOff.setValue(autoOffList.get(autoOffList.size() - 1));
        }

    }

    private void updateNaviDialogSetting(NaviDialogSetting value) {
        if (value == null) {
            return;
        }
        tbNavi.setChecked(value.getState() == 1);
    }


    /**
     * 显示语言
     *
     * @param deviceSettingBean
     */
    private void showLanguage(DeviceSettingBean deviceSettingBean) {
        if (deviceSettingBean != null) {
            // Copies the view model's language lists, then finds the number equal to
            // selectLanguage and shows its name. If nothing matches, the row and currentLanguage
            // stay unchanged. The loop runs over the number list but reads the name list, so the
            // name list must be at least as long.
            languageNameList.clear();
            languageNumList.clear();
            languageNameList.addAll(deviceViewModel.languageNameList);
            languageNumList.addAll(deviceViewModel.languageNumList);
            if (languageNameList.size() > 0) {
                for (int i = 0; i < languageNumList.size(); i++) {
                    if (Integer.parseInt(languageNumList.get(i)) == deviceSettingBean.getSelectLanguage()) {
                        currentLanguage = languageNameList.get(i);

                        dsLanguage.setValue(currentLanguage);
                        return;
                    }
                }
            }
        }
    }

    private void initView(View view) {
        dsPwSetting = view.findViewById(R.id.ds_pw_setting);
        dsLanguage = view.findViewById(R.id.ds_language);
        dsTime = view.findViewById(R.id.ds_time);
        tbDeviceSettingSound = view.findViewById(R.id.tb_device_setting_sound);
        tbDeleteRecord = view.findViewById(R.id.tb_delete_record);
        tbMaintain = view.findViewById(R.id.tb_maintain);
        csDistance = view.findViewById(R.id.cs_distance);
        dsBacklight = view.findViewById(R.id.ds_backlight);
        dsAutoOff = view.findViewById(R.id.ds_auto_off);
        dsShowMode = view.findViewById(R.id.ds_show_mode);
        tvRemind = view.findViewById(R.id.tv_remind);
        sbLightness = view.findViewById(R.id.sb_lightness);
        dsBacklightTime = view.findViewById(R.id.ds_backlight_time);
        viewBacklight = view.findViewById(R.id.view_backlight);
        viewMaintenance = view.findViewById(R.id.view_maintenance);
        viewNavi = view.findViewById(R.id.view_navi);
        tbNavi = view.findViewById(R.id.tb_navi);
        viewLocMode = view.findViewById(R.id.view_loc_mode);
        viewWholeMaintenance = view.findViewById(R.id.view_whole_maintenance);
        tbWholeMaintain = view.findViewById(R.id.tb_whole_maintain);
        csWholeDistance = view.findViewById(R.id.cs_whole_distance);
        viewLine1 = view.findViewById(R.id.view_line_1);
        viewCommonMaintenance = view.findViewById(R.id.view_common_maintenance);
        tbCommonMaintain = view.findViewById(R.id.tb_common_maintain);
        csCommonDistance = view.findViewById(R.id.cs_common_distance);
        tbSavePower = view.findViewById(R.id.tb_save_power);
        viewSavePower = view.findViewById(R.id.view_save_power);
        viewSound = view.findViewById(R.id.view_sound);
        tvGpsMode = view.findViewById(R.id.tv_gps_mode);
        dsBacklightTime1 = view.findViewById(R.id.ds_backlight_time_1);
        viewBacklight1 = view.findViewById(R.id.view_backlight_1);
        tbLight = view.findViewById(R.id.tb_light);
        tbLightAuto = view.findViewById(R.id.tb_light_auto);
        sbLightness1 = view.findViewById(R.id.sb_lightness_1);
        viewReminder = view.findViewById(R.id.view_reminder);
    }

    @Override
    public void onClick(View v) {
        // Routes each click by view id. All three backlight rows open the same dialog on the same
        // BackLightSetting.
        int viewId = v.getId();
        if (viewId == R.id.ds_language) {
            showLanguageDialog(deviceViewModel.getDeviceSettingBean().getValue());
        } else if (viewId == R.id.ds_time) {
            showTimeDialog(deviceViewModel.getDeviceSettingBean().getValue());
        } else if (viewId == R.id.ds_pw_setting) {
            // An empty stored password opens the initial password page. Otherwise the page for
            // changing the password opens.
            if (TextUtils.isEmpty(DeviceController.getInstance().getPassword())) {
                jumpPage(DeviceInitialPwSettingActivity.class);
            } else {
                jumpPage(DevicePwSettingActivity.class);
            }
        } else if (viewId == R.id.cs_distance) {
            showMaintainDialog(deviceViewModel.getMaintainSetting().getValue());
        } else if (viewId == R.id.ds_backlight) {
            showBacklightDialog(deviceViewModel.getBackLight().getValue());
        } else if (viewId == R.id.ds_auto_off) {
            showAutoOffDialog(deviceViewModel.getAutoOff().getValue());
        } else if (viewId == R.id.ds_backlight_time) {
            showBacklightDialog(deviceViewModel.getBackLight().getValue());
        } else if (viewId == R.id.ds_show_mode) {
            showModeDialog(deviceViewModel.getThemeSetting().getValue());
        } else if (viewId == R.id.view_loc_mode) {
            showGpsModeDialog(deviceViewModel.getLocTypeSetting().getValue());
        } else if (viewId == R.id.cs_whole_distance) {
            showWholeMaintainDialog();
        } else if (viewId == R.id.cs_common_distance) {
            showCommonMaintainDialog();
        } else if (viewId == R.id.ds_backlight_time_1) {
            showBacklightDialog(deviceViewModel.getBackLight().getValue());
        } else if (viewId == R.id.view_reminder) {
            // 消息提醒
            if (isFastClick()) return;
            Intent intent = new Intent(context, MsgReminderActivity.class);
            intent.putExtra("productNo", productNo);
            intent.putExtra("mac", mac);
            startActivity(intent);
        }
    }

    /**
     * 设置公里数
     *
     * @param maintainSetting
     */
    private void showMaintainDialog(MaintainSetting maintainSetting) {
        if (maintainSetting == null) {
            return;
        }
        // The dialog starts from the stored distance converted by distance2Int. The chosen value
        // is converted back with distance2m and stored on the same MaintainSetting before it is
        // sent.
        int distanceVar = UnitConversionUtil.distance2Int(maintainSetting.getDistance());
        warningDistanceDialog = new WarningDistanceDialog(context, distanceVar);
        warningDistanceDialog.setDistanceDialogListener(data -> {
            maintainSetting.setDistance(UnitConversionUtil.distance2m(data));
            BleClient.setMaintain(maintainSetting);

        });
        warningDistanceDialog.show();
    }

    /**
     * 设置整车维修提醒
     */
    private void showWholeMaintainDialog() {
        // Edits the entity's maintain distance, then sends the whole entity. The switches on
        // screen are not redrawn here; updateUi redraws them when it runs again.
        int distanceVar = UnitConversionUtil.distance2Int(deviceSettingEntity.getMaintainDistance());
        commonMaintainDialog = new CommonMaintainDialog(context, distanceVar);
        commonMaintainDialog.setDistanceDialogListener(data -> {
            deviceSettingEntity.setMaintainDistance(UnitConversionUtil.distance2m(data));
            BleClient.setWholeMaintain(deviceSettingEntity);

        });
        commonMaintainDialog.show();

    }

    /**
     * 设置常规保养里程数
     */
    private void showCommonMaintainDialog() {
        // Same flow as showWholeMaintainDialog, but on the common maintain distance field. It
        // reuses the commonMaintainDialog field, so only the most recent dialog is kept for
        // onDestroyView.
        int distanceVar = UnitConversionUtil.distance2Int(deviceSettingEntity.getCommonMaintainDistance());
        commonMaintainDialog = new CommonMaintainDialog(context, distanceVar);
        commonMaintainDialog.setDistanceDialogListener(data -> {
            deviceSettingEntity.setCommonMaintainDistance(UnitConversionUtil.distance2m(data));
            BleClient.setWholeMaintain(deviceSettingEntity);

        });
        commonMaintainDialog.show();
    }

    /**
     * 选择语言
     *
     * @param deviceSettingBean
     */
    private void showLanguageDialog(DeviceSettingBean deviceSettingBean) {
        if (deviceSettingBean == null) {
            return;
        }
        if (languageNameList == null || languageNameList.size() <= 0) {
            return;
        }
        // Preselects the row whose name equals currentLanguage, or row 0 when nothing matches.
        int currentIndex = 0;
        for (int i = 0; i < languageNameList.size(); i++) {
            if (languageNameList.get(i).equals(currentLanguage)) {
                currentIndex = i;
                break;
            }
        }
        languageDialog = new SingleDialog(context, languageNameList, getString(R.string.device_language), currentIndex);
        languageDialog.setSelectClickListener((value, position) -> {
            // Stores the chosen number on the bean and posts it, so the observer calls
            // updateDeviceBean and redraws the row. It then sends the language, marks the current
            // device as having set a language, and saves that device through DbUtils.updateDevice.
            currentLanguage = languageNameList.get(position);
            deviceSettingBean.setSelectLanguage(Integer.parseInt(languageNumList.get(position)));

            deviceViewModel.getDeviceSettingBean().postValue(deviceSettingBean);
            BleClient.setDeviceLanguage(Integer.parseInt(languageNumList.get(position)));
            DeviceController.getInstance().getCurrentDevice().setHasSetLanguage(true);
            DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
        });
        languageDialog.show();

    }

    /**
     * 选择时间格式
     *
     * @param deviceSettingBean
     */
    private void showTimeDialog(DeviceSettingBean deviceSettingBean) {
        if (deviceSettingBean == null) {
            return;
        }

        int currentIndex = 0;
        String currentTimeFormat = "";
        // timeType 1 preselects 24h at index 1. Any other value leaves the index at 0.
        if (deviceSettingBean.getTimeType() == 1) {
            currentTimeFormat = timeList.get(1);
        } else if (deviceSettingBean.getTimeType() == 0) {
            currentTimeFormat = timeList.get(0);
        }
        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).equals(currentTimeFormat)) {
                currentIndex = i;
                break;
            }
        }
        timeDialog = new SingleDialog(context, timeList, getString(R.string.time_format_setting), currentIndex);
        timeDialog.setSelectClickListener((value, position) -> {
            // Position 1 becomes timeType 1 and anything else becomes 0, matching timeList order.
            // The value is posted to the LiveData and sent.
            if (position == 1) {
                deviceSettingBean.setTimeType(1);
            } else {
                deviceSettingBean.setTimeType(0);
            }
            deviceViewModel.getDeviceSettingBean().postValue(deviceSettingBean);
            BleClient.setTimeFormat(deviceSettingBean.getTimeType());
        });
        timeDialog.show();

    }

    /**
     * 背光设置
     */
    private void showBacklightDialog(BackLightSetting backLightSetting) {
        if (backLightSetting == null) {
            return;
        }
        // The stored type is passed directly as the initial position, which relies on
        // backlightList order matching type values.
        backlightDialog = new SingleDialog(context, backlightList, getResString(R.string.black_light), backLightSetting.getType());
        backlightDialog.setSelectClickListener((value, position) -> {
            backLightSetting.setType(position);
            BleClient.setBackLight(backLightSetting);
        });
        backlightDialog.show();
    }

    /**
     * 关闭显示时间
     */
    private void showAutoOffDialog(AutoOffSetting autoOffSetting) {
        if (autoOffSetting == null) {
            return;
        }
        autoOffDialog = new SingleDialog(context, autoOffList, getResString(R.string.auto_off), autoOffSetting.getType());
        // Only the chosen position is sent. This listener does not change autoOffSetting.
        autoOffDialog.setSelectClickListener((value, position) -> BleClient.setAutoOff(position));
        autoOffDialog.show();
    }

    /**
     * 显示模式选择
     */
    private void showModeDialog(ThemeSetting themeSetting) {
        if (themeSetting == null) {
            return;
        }
        showModeDialog = new SingleDialog(context, showModeList, getResString(R.string.show_mode), themeSetting.getMode());
        showModeDialog.setSelectClickListener(new SingleDialog.SelectClickListener() {
            @Override
            public void confirm(String value, int position) {
                // The chosen position becomes the theme mode, following showModeList order, and
                // the whole ThemeSetting is sent.
                themeSetting.setMode(position);
                BleClient.setTheme(themeSetting);
            }
        });
        showModeDialog.show();

    }

    /**
     * 显示GPS模式选择
     *
     * @param locTypeSetting
     */
    private void showGpsModeDialog(LocTypeSetting locTypeSetting) {
        if (locTypeSetting == null) {
            return;
        }
        // No selection is handled here. SetGpsModeActivity opens with the current mode in the
        // selectMode extra.
        Intent intent = new Intent(getContext(), SetGpsModeActivity.class);
        intent.putExtra("selectMode", locTypeSetting.getMode());
        startActivity(intent);
    }

    /**
     * greenrobot EventBus delivers this on the main thread. It reloads the maintenance entity and
     * redraws the whole and common maintenance rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDevSettingEvent(UpdateDevSettingEvent event) {
        updateUi();
    }

    private void updateUi() {
        // Queries by the current user id and the mac from the arguments, replacing the entity that
        // the existing listeners read.
        deviceSettingEntity = DbUtils.queryDeviceSetting(getUserId(), mac);
        updateWholeMaintain();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passes each dialog field to closeDialogSafety so no dialog stays open after the view is
        // gone, then unregisters from EventBus.
        closeDialogSafety(warningDistanceDialog);
        closeDialogSafety(languageDialog);
        closeDialogSafety(timeDialog);
        closeDialogSafety(backlightDialog);
        closeDialogSafety(autoOffDialog);
        closeDialogSafety(showModeDialog);
        closeDialogSafety(commonMaintainDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}
