/*
 * Shows the settings page for one paired device, which is identified by the "productNo" and "mac"
 * fragment arguments. The first time the page becomes visible, it reads those arguments and shows
 * or hides setting rows for the device model. It then fills the version, upgrade and battery views
 * from DeviceController and deviceViewModel, and looks up an optional tutorial video in stored
 * local data. EventBus events re-run the same update methods. Row clicks open activities that
 * carry mac and productNo. The upgrade row leads through a describe dialog and battery checks to a
 * posted StartOtaEvent, and onDestroyView undoes the overlay, dialogs and EventBus registration.
 */
package com.belrerio.mema.ui.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.BasicSettingsActivity;
import com.belrerio.mema.BikeInfoActivity;
import com.belrerio.mema.Dev4GSettingActivity;
import com.belrerio.mema.DevPositionActivity;
import com.belrerio.mema.FileManageActivity;
import com.belrerio.mema.PageManageActivity;
import com.belrerio.mema.PersonalInfoActivity;
import com.belrerio.mema.PlayVideoActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RideSettingsActivity;
import com.belrerio.mema.SensorPairListActivity;
import com.belrerio.mema.SportsPageActivity;
import com.belrerio.mema.WarningSettingActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.customview.CommSettingItemView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.DevWelcomeDialog;
import com.belrerio.mema.dialog.DeviceUpgradeDialog;
import com.belrerio.mema.dialog.DeviceUpgradeTipDialog;
import com.belrerio.mema.dialog.NoTitleAskDialog;
import com.belrerio.mema.eventbus.ChangeUnitEvent;
import com.belrerio.mema.eventbus.CheckDevUpgradeEvent;
import com.belrerio.mema.eventbus.DataProgressEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.OtaFailEvent;
import com.belrerio.mema.eventbus.ShowDelDevDialogEvent;
import com.belrerio.mema.eventbus.StartOtaEvent;
import com.belrerio.mema.network.bean.DevVideoInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.WorkUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * A single onClick, dispatched by view id, serves every setting row registered in
 * onFragmentFirstVisible; the play-video icon uses its own lambda instead.
 */
public class SettingFragment extends BaseFragment
    implements View.OnClickListener {

    private ImageView ivDevice;
    private LinearLayout llDeviceConnected;
    private LinearLayout llDeviceUpgrade;
    private TextView tvUpgrade;
    private LinearLayout llProgress;
    private ProgressBar pbProgress;
    private CommSettingItemView dsSensor;
    private CommSettingItemView dsPersonSetting;
    private CommSettingItemView dsDataManager;
    private CommSettingItemView dsBaseSetting;
    private CommSettingItemView dsRideSetting;
    private CommSettingItemView dsPageSetting;
    private CommSettingItemView dsEbikeInfo;
    private CommSettingItemView dsDataManager1;
    private CommSettingItemView ds4gSetting;
    private CommSettingItemView dsDevPosition;
    private LinearLayout llDeleteDevice;
    private BatteryView dpv;
    private TextView tvPower;
    private TextView tvVersion;

    /**
     * Both stay null until onFragmentFirstVisible reads the arguments. productNo is later passed
     * to Integer.parseInt, so when present it must be a decimal string such as "5".
     */
    private String productNo = null;
    private String mac = null;

    /**
     * Dialogs are held in fields so dismissAllDialog and onDestroyView can close them later; only
     * the most recently created instance of each kind is kept.
     */
    private DeviceUpgradeDialog deviceUpgradeDialog;
    /**
     * Also used as a flag: once showErrorDialog has created it, the first-add welcome dialog is
     * not shown.
     */
    private NoTitleAskDialog errorDialog;
    private DeviceUpgradeTipDialog deviceUpgradeTipDialog;
    private DevWelcomeDialog devWelcomeDialog;

    /**
     * Created only by showGuideView; it is removed when the page is hidden and when the view is
     * destroyed.
     */
    private HighLight mHightLight;
    private ImageView ivPlayVideo;
    /**
     * Filled from the DevVideoInfo entry whose number matches productNo, in Chinese or English per
     * Constant.isChinese, and handed to PlayVideoActivity as "source" and "title".
     */
    private String videoSource;
    private String videoTitle;
    private LinearLayout slItem1;
    private TextView tvDeleteDevice;
    private TextView tvMac;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // initView caches child views before any update method runs.
        View root = inflater.inflate(R.layout.fm_setting_new_dev, container, false);
        initView(root);
        return root;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if(getArguments()!=null){
            productNo = getArguments().getString("productNo");
            mac = getArguments().getString("mac");
        }

        if(productNo!=null){
            // The device image comes from Constant.deviceInfoSparseArray, keyed by productNo
            // parsed as an int, so "5" looks up key 5.
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
        }
        // The first matching model check wins and adjusts the rows; a model matching none of them
        // keeps the layout's default visibility. For example, S1 gets the sport-mode page title
        // and hides the ebike info, data manager and sensor rows, while G1 reveals the 4G and
        // position rows.
        if(DeviceHelper.isE1Device(productNo)){
            dsEbikeInfo.setVisibility(View.VISIBLE);
        }else if(DeviceHelper.isL1Device(productNo)){
            dsEbikeInfo.setVisibility(View.GONE);
        }else if(DeviceHelper.isL2Device(productNo)) {
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
        }else if(DeviceHelper.isL2PlusDevice(productNo)) {
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
        }else if(DeviceHelper.isL3Device(productNo)){
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
            dsDataManager.setVisibility(View.GONE);
        }else if(DeviceHelper.isS2Device(productNo)){
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
        }else if(DeviceHelper.isL4Device(productNo)){
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
            dsDataManager.setVisibility(View.GONE);
        }else if(DeviceHelper.isS1Device(productNo)){
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
            dsDataManager.setVisibility(View.GONE);
            dsSensor.setVisibility(View.GONE);
        }else if(DeviceHelper.isM22Device(productNo)){
            dsPageSetting.setTitle(getResString(R.string.sport_mode_page_setting));
            dsEbikeInfo.setVisibility(View.GONE);
            dsDataManager.setVisibility(View.GONE);
        }else if(DeviceHelper.isG1Device(productNo)){
            dsEbikeInfo.setVisibility(View.GONE);
            ds4gSetting.setVisibility(View.VISIBLE);
            dsDevPosition.setVisibility(View.VISIBLE);
        }
        // updateSettingData runs before the welcome check below, because it may create
        // errorDialog, and a non-null errorDialog suppresses the welcome dialog.
        updateSettingData();
        updateStatus();
        updatePower();
        // The video list is JSON stored in the default local data. A null or empty parse result
        // leaves the play icon hidden and videoSource null.
        String deviceVideo = DbUtils.getDefaultLocalData().getDevice_video();
        List<DevVideoInfo> devVideoInfos = (List<DevVideoInfo>) GsonUtils.json2Bean(deviceVideo, new TypeToken<List<DevVideoInfo>>() {
        }.getType());
        if (devVideoInfos != null && devVideoInfos.size() > 0) {
            // The loop compares each entry's videoNum with productNo as an int and stops at the
            // first match, even when that entry's URL for the current language is empty.
            int devNum = Integer.parseInt(productNo);
            for (DevVideoInfo devVideoInfo : devVideoInfos) {
                if (devVideoInfo.getVideoNum() == devNum) {
                    if (Constant.isChinese) {
                        videoSource = devVideoInfo.getVideoChUrl();
                        videoTitle = devVideoInfo.getVideoChName();
                    } else {
                        videoSource = devVideoInfo.getVideoEnUrl();
                        videoTitle = devVideoInfo.getVideoEnName();
                    }
                    if (!TextUtils.isEmpty(videoSource)) {
                        ivPlayVideo.setVisibility(View.VISIBLE);
                        // Guide id 15 is saved before the overlay is shown, so the guide appears
                        // at most once per user even if this page is rebuilt.
                        if (DbUtils.needGuide(Constant.comm_user_id, 15)) {
                            DbUtils.saveGuide(Constant.comm_user_id, 15);
                            showGuideView();
                        }
                    }
                    break;
                }
            }
        }
        // The first-add flag is cleared and persisted before the welcome dialog shows, so the
        // welcome appears only once per device.
        if (DeviceController.getInstance().getCurrentDevice() != null
            && DeviceController.getInstance().getCurrentDevice().getIsFirstAdd()) {
            DeviceController.getInstance().getCurrentDevice().setIsFirstAdd(false);
            DbUtils.updateDevice(DeviceController.getInstance().getCurrentDevice());
            if (errorDialog == null) {
                showWelcomeDialog();
            }
        }
        dsBaseSetting.setOnClickListener(this);
        dsRideSetting.setOnClickListener(this);
        dsPageSetting.setOnClickListener(this);
        dsDataManager.setOnClickListener(this);
        dsEbikeInfo.setOnClickListener(this);
        dsDataManager1.setOnClickListener(this);
        dsPersonSetting.setOnClickListener(this);
        dsSensor.setOnClickListener(this);
        llDeviceUpgrade.setOnClickListener(this);
        llDeleteDevice.setOnClickListener(this);
        ds4gSetting.setOnClickListener(this);
        dsDevPosition.setOnClickListener(this);
        // isFastClick debounces taps so rapid presses do not open several player activities.
        ivPlayVideo.setOnClickListener(v ->{
            if(!isFastClick()) {
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("source", videoSource);
                intent.putExtra("title", videoTitle);
                startActivity(intent);
            }
        });
        // The check prevents a second registration if this method runs again; onDestroyView
        // performs the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // The guide overlay intercepts touches, so it is removed whenever the page is hidden;
        // otherwise it would stay over other pages.
        if (!isVisible) {
            if (mHightLight != null) {
                mHightLight.remove();
            }
        }
    }

    /**
     * Builds the version text as the localized label plus ":V" and the device version. For E1 and
     * L1 models, it shows the error dialog when gd_version is present and differs from
     * ble_version. It then sets the upgrade, connected and progress panels.
     */
    private void updateSettingData() {
        if(DeviceController.getInstance().getCurrentDevice()!=null){
            String version = getResString(R.string.version_)+":V"+DeviceController.getInstance().getCurrentDevice().getVersion();
            tvVersion.setText(version);
            if(DeviceHelper.isE1OrL1Device(productNo)){
                if(DeviceController.getInstance().getCurrentDevice().getGd_version() != null){
                    if(!DeviceController.getInstance().getCurrentDevice().getGd_version().equals(DeviceController.getInstance().getCurrentDevice().getBle_version())){
                        showErrorDialog();
                    }
                }
            }
        }
        dsPersonSetting.setValue("");
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
        // back on by the next line.
        tvUpgrade.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUpgrade.getPaint().setAntiAlias(true);

        // Three-way panel state: no current device hides all three panels, update state 1 shows
        // only the upgrade row, and any other state shows only the connected row. The progress
        // panel is always hidden here.
        if (DeviceController.getInstance().getCurrentDevice() != null) {
            if (DeviceController.getInstance().getDeviceUpdateState() == 1) {    //需要升级
                llDeviceUpgrade.setVisibility(View.VISIBLE);
                llDeviceConnected.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            } else {
                llDeviceUpgrade.setVisibility(View.GONE);
                llDeviceConnected.setVisibility(View.VISIBLE);
                llProgress.setVisibility(View.GONE);
            }
        } else {  //未连接设备
            llDeviceUpgrade.setVisibility(View.GONE);
            llDeviceConnected.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Converts a transfer count to a whole percent for the progress bar. Any non-zero progress
     * below 1% is raised to 1 so the bar visibly starts. For example, total 300 and current 2
     * gives 200/300 = 0, raised to 1, while current 150 gives 50. A total of 0 leaves the bar at
     * 0.
     */
    private void updateProgress(int total, int current) {
        int progress = 0;
        if (total != 0) {
            // Integer division truncates, so 299 of 300 gives 99 and the bar reads 100 only when
            // current reaches total.
            progress = current * 100 / total;
            if (progress == 0) {
                progress = 1;
            }
        }
        pbProgress.setProgress(progress);
        // The progress panel is shown only while current < total; once the transfer completes, the
        // panels fall back to the same choice updateStatus makes.
        if (current < total) {
            llDeviceUpgrade.setVisibility(View.GONE);
            llDeviceConnected.setVisibility(View.GONE);
            llProgress.setVisibility(View.VISIBLE);
        } else {
            if (DeviceController.getInstance().getCurrentDevice() != null) {
                if (DeviceController.getInstance().getDeviceUpdateState() == 1) {    //需要升级
                    llDeviceUpgrade.setVisibility(View.VISIBLE);
                    llDeviceConnected.setVisibility(View.GONE);
                    llProgress.setVisibility(View.GONE);
                } else {
                    llDeviceUpgrade.setVisibility(View.GONE);
                    llDeviceConnected.setVisibility(View.VISIBLE);
                    llProgress.setVisibility(View.GONE);
                }
            } else {  //未连接设备
                llDeviceUpgrade.setVisibility(View.GONE);
                llDeviceConnected.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns early when the battery view has not been found yet. Otherwise it reads the current
     * power from deviceViewModel and always passes it to the battery view. A value of 110 or more
     * hides the percentage text; anything lower shows it.
     */
    private void updatePower() {
        if (dpv == null) return;
        int power = deviceViewModel.getCurrentPower();
        if (power >= 110) {
            tvPower.setVisibility(View.GONE);
        } else {
            tvPower.setVisibility(View.VISIBLE);
        }
        // L2, L2Plus and S2 models share the L2 battery drawing style; every other model uses the
        // default style.
        if(DeviceHelper.isL2Device(productNo)||DeviceHelper.isL2PlusDevice(productNo)||DeviceHelper.isS2Device(productNo)){
            // l2 的电池动画显示
            dpv.setL2Style(true);
        }else{
            dpv.setL2Style(false);
        }

        dpv.setPower(power);
        // The text is the raw number followed by the localized percent string, so 85 becomes 85
        // plus that suffix.
        String powerString = power + getResString(R.string.percent);
        tvPower.setText(powerString);
    }

    /**
     * Makes the same panel decision as the end of updateSettingData, without touching the version
     * text or the error dialog; it is used when only the upgrade state may have changed.
     */
    private void updateStatus() {
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            llDeviceUpgrade.setVisibility(View.GONE);
            llDeviceConnected.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
        } else {
            if (DeviceController.getInstance().getDeviceUpdateState() == 1) {    //需要升级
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
     * Closes the upgrade tip, error and upgrade dialogs, but not the welcome dialog; onDestroyView
     * closes all four.
     */
    private void dismissAllDialog() {
        closeDialogSafety(deviceUpgradeTipDialog);
        closeDialogSafety(errorDialog);
        closeDialogSafety(deviceUpgradeDialog);
    }

    @Override
    public void onClick(View v) {
        // Most branches are debounced with isFastClick. The delete and upgrade rows are not, and
        // the ebike info and 4G rows go through jumpPage instead.
        int id = v.getId();
        if (id == R.id.ds_sensor) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, SensorPairListActivity.class);
                intent.putExtra("productNo", productNo);
                intent.putExtra("mac", mac);
                startActivity(intent);
            }
        } else if (id == R.id.ll_delete_device) {
            // Deletion is not done here; the fragment only posts ShowDelDevDialogEvent for a
            // subscriber to act on.
            EventBus.getDefault().post(new ShowDelDevDialogEvent());
        } else if (id == R.id.ll_device_upgrade) {
            showUpdateTip();
        } else if (id == R.id.ds_base_setting) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, BasicSettingsActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        } else if (id == R.id.ds_ride_setting) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, RideSettingsActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        } else if (id == R.id.ds_page_setting) {
            if (!isFastClick()) {
                // L2, L2Plus, L3, L4, S1, S2 and M22, the same models whose page row was retitled,
                // open SportsPageActivity; every other model opens PageManageActivity.
                if(!DeviceHelper.isL2Device(productNo)
                        &&!DeviceHelper.isL2PlusDevice(productNo)
                        &&!DeviceHelper.isL3Device(productNo)
                        &&!DeviceHelper.isL4Device(productNo)
                        &&!DeviceHelper.isS1Device(productNo)
                        &&!DeviceHelper.isS2Device(productNo)
                        &&!DeviceHelper.isM22Device(productNo)) {
                    Intent intent = new Intent(context, PageManageActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(context, SportsPageActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.ds_data_manager) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, FileManageActivity.class);
                // Both data-manager rows open FileManageActivity; only the "type" extra differs, 1
                // here and 0 for the second row.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        } else if (id == R.id.ds_data_manager_1) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, FileManageActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        } else if (id == R.id.ds_target) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, WarningSettingActivity.class);
                intent.putExtra("productNo", productNo);
                intent.putExtra("mac", mac);
                startActivity(intent);
            }
        } else if (id == R.id.ds_person_setting) {
            if (!isFastClick()) {
                Intent intent = new Intent(context, PersonalInfoActivity.class);
                // The "isInDevSetting" flag tells PersonalInfoActivity it was opened from device
                // settings.
                intent.putExtra("isInDevSetting", true);
                startActivity(intent);
            }
        } else if (id == R.id.ds_ebike_info) {
            jumpPage(BikeInfoActivity.class);
        }else if(id == R.id.ds_4g_setting){
            jumpPage(Dev4GSettingActivity.class);
        }else if(id == R.id.ds_dev_position){
            if(!isFastClick()){
                Intent intent = new Intent(context, DevPositionActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        }
    }

    /**
     * 固件升级
     */
    private void showUpdateTip() {
        // Starts the upgrade-check work with the current device's MAC, user id and session, then
        // shows the describe dialog. This assumes a current device exists, which holds while the
        // upgrade row is visible.
        WorkUtils.checkUpgradeWork(DeviceController.getInstance().getCurrentDevice().getMacAddress(),
            getUserId(),
            getSession());
        // The release description comes from deviceViewModel in Chinese or English, chosen by
        // AppUtils.isChinese.
        String describe = AppUtils.isChinese() ? deviceViewModel.chDesc : deviceViewModel.enDesc;
        deviceUpgradeDialog =
            new DeviceUpgradeDialog(context, describe,productNo);
        // Only the dialog's update action continues into the battery checks in upgradeDialog.
        deviceUpgradeDialog.setOnUpdateClickListener(new DeviceUpgradeDialog.OnUpdateClickListener() {
            @Override
            public void onUpdate() {
                upgradeDialog();
            }
        });
        deviceUpgradeDialog.show();
    }

    /**
     * 开始升级
     */
    private void upgradeDialog() {
        // Silently does nothing without a current device. E1 models check only the phone battery.
        // Other models first require device power above 20 and then check the phone battery. The
        // threshold is inclusive, so 20% blocks the update and 21% passes. When BatteryManager is
        // unavailable, the phone check is skipped and the update proceeds.
        if (DeviceController.getInstance().getCurrentDevice() == null) return;
        if(DeviceHelper.isE1Device(productNo)) {
            BatteryManager mBatteryManager =
                (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (null != mBatteryManager) {
                int capacityPercent =
                    mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (capacityPercent <= 20) {
                    String text = getResString(R.string.low_batter_phone_tips);
                    // Replaces any earlier tip dialog in the field, so dismissAllDialog closes
                    // only the latest one.
                    deviceUpgradeTipDialog =
                        new DeviceUpgradeTipDialog(context, text);
                    deviceUpgradeTipDialog.show();
                } else {
                    // The update is started by posting StartOtaEvent rather than by a direct call,
                    // so whichever subscriber owns the OTA process begins it.
                    EventBus.getDefault().post(new StartOtaEvent());
                }
            } else {
                EventBus.getDefault().post(new StartOtaEvent());
            }
        }else{
            // Device power here comes from deviceViewModel, the same value the battery view shows,
            // and it is checked before the phone battery.
            if (deviceViewModel.getCurrentPower() <= 20) {
                String text = getResString(R.string.low_batter_tips);
                deviceUpgradeTipDialog =
                    new DeviceUpgradeTipDialog(context, text);
                deviceUpgradeTipDialog.show();
            } else {
                BatteryManager mBatteryManager =
                    (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                if (null != mBatteryManager) {
                    int capacityPercent =
                        mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    if (capacityPercent <= 20) {
                        String text = getResString(R.string.low_batter_phone_tips);
                        deviceUpgradeTipDialog =
                            new DeviceUpgradeTipDialog(context, text);
                        deviceUpgradeTipDialog.show();
                    } else {
                        EventBus.getDefault().post(new StartOtaEvent());
                    }
                } else {
                    EventBus.getDefault().post(new StartOtaEvent());
                }
            }
        }

    }

    /**
     * Must run before any update method, since they all dereference these cached views; each
     * lookup casts to the type declared in the layout.
     */
    private void initView(View root) {
        ivDevice = (ImageView) root.findViewById(R.id.iv_device);
        dpv = (BatteryView) root.findViewById(R.id.dpv);
        tvPower = (TextView) root.findViewById(R.id.tv_power);
        tvVersion = (TextView) root.findViewById(R.id.tv_version);
        llDeviceConnected = (LinearLayout) root.findViewById(R.id.ll_device_connected);
        llDeviceUpgrade = (LinearLayout) root.findViewById(R.id.ll_device_upgrade);
        tvUpgrade = (TextView) root.findViewById(R.id.tv_upgrade);
        llProgress = (LinearLayout) root.findViewById(R.id.ll_progress);
        pbProgress = (ProgressBar) root.findViewById(R.id.pb_progress);
        dsSensor = (CommSettingItemView) root.findViewById(R.id.ds_sensor);
        dsPersonSetting = (CommSettingItemView) root.findViewById(R.id.ds_person_setting);
        dsDataManager = (CommSettingItemView) root.findViewById(R.id.ds_data_manager);
        dsBaseSetting = (CommSettingItemView) root.findViewById(R.id.ds_base_setting);
        dsRideSetting = (CommSettingItemView) root.findViewById(R.id.ds_ride_setting);
        dsPageSetting = (CommSettingItemView) root.findViewById(R.id.ds_page_setting);
        dsEbikeInfo = (CommSettingItemView) root.findViewById(R.id.ds_ebike_info);
        dsDataManager1 = (CommSettingItemView) root.findViewById(R.id.ds_data_manager_1);
        llDeleteDevice = (LinearLayout) root.findViewById(R.id.ll_delete_device);
        ivPlayVideo = (ImageView) root.findViewById(R.id.iv_play_video);
        slItem1 = (LinearLayout) root.findViewById(R.id.sl_item1);
        tvDeleteDevice = (TextView) root.findViewById(R.id.tv_delete_device);
        tvMac = (TextView) root.findViewById(R.id.tv_mac);
        ds4gSetting = (CommSettingItemView) root.findViewById(R.id.ds_4g_setting);
        dsDevPosition = (CommSettingItemView) root.findViewById(R.id.ds_dev_position);
    }

    /**
     * All subscribers run on the main thread because they modify views. A unit change re-runs
     * updateSettingData, which can show the error dialog again for a mismatched E1 or L1 device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUnitEvent(ChangeUnitEvent changeUnitEvent) {
        updateSettingData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataProgressEvent(DataProgressEvent dataProgressEvent) {
        // The null guard avoids dereferencing a missing event before reading total and current.
        if (dataProgressEvent != null) {
            updateProgress(dataProgressEvent.getTotal(), dataProgressEvent.getCurrent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkDevUpgradeEvent(CheckDevUpgradeEvent event) {
        // Upgrade state may have changed, so only the three panels are refreshed.
        updateStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent event) {
        updatePower();
    }

    /**
     * After an OTA failure, the version text, the E1/L1 version comparison and the panels are all
     * recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otaFailEvent(OtaFailEvent event) {
        updateSettingData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // Status 0 hides the progress panel and closes the upgrade-related dialogs. Status 2
        // refreshes version, panels and battery. Any other status value changes nothing.
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            llProgress.setVisibility(View.GONE);
            dismissAllDialog();
        } else if (DeviceController.getInstance().getDeviceStatus() == 2) {
            updateSettingData();
            updateStatus();
            updatePower();
        }
    }

    /**
     * The dialog and its listener are created once and reused on later calls. It is made
     * non-cancelable so the user must choose. The left button finishes the host screen and the
     * right button posts StartOtaEvent to retry the update.
     */
    private void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog =
                new NoTitleAskDialog(context, getResString(R.string.update_error),
                    getResString(R.string.cancel),
                    getResString(R.string.confirm));
            errorDialog.setAskNoTitleDialogListener(new NoTitleAskDialog.AskNoTitleDialogListener() {
                @Override
                public void clickLeft() {
                    finish();
                }

                @Override
                public void clickRight() {
                    EventBus.getDefault().post(new StartOtaEvent());
                }
            });
        }

        // These are set on every call, including when the existing dialog is shown again.
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    /**
     * Builds a guide overlay around the play-video icon with autoRemove off and intercept on, so
     * touches are captured until any click removes it. The highlight is added only inside the
     * layout callback, after view positions are known. L1 and L2/L2Plus use an 88dp oval, and L3,
     * L4 and M22 use 92dp; each is placed with a 43dp OnBottomPosCallback. For any other model, no
     * highlight is added and show() is not called.
     */
    private void showGuideView() {
        mHightLight = new HighLight(context)
            .autoRemove(false)
            .intercept(true)

            .setClickCallback(() -> mHightLight.remove())
            .setOnLayoutCallback(() -> {
                //show info view
                if (DeviceHelper.isL1Device(productNo)) {
                    mHightLight.addHighLight(ivPlayVideo,
                        R.layout.guide_device,
                        new OnBottomPosCallback(dipToPx(43f)),
                        new OvalLightShape(dipToPx(88f),
                            dipToPx(88f)));
                    mHightLight.show();
                }else if(DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo)) {
                    mHightLight.addHighLight(ivPlayVideo,
                        R.layout.guide_l2,
                        new OnBottomPosCallback(dipToPx(43f)),
                        new OvalLightShape(dipToPx(88f),
                            dipToPx(88f)));
                    mHightLight.show();
                }else if(DeviceHelper.isL3Device(productNo)){
                    mHightLight.addHighLight(ivPlayVideo,
                        R.layout.guide_l3,
                        new OnBottomPosCallback(dipToPx(43f)),
                        new OvalLightShape(dipToPx(92f),
                            dipToPx(92f)));
                    mHightLight.show();
                }else if(DeviceHelper.isL4Device(productNo)){
                    mHightLight.addHighLight(ivPlayVideo,
                        R.layout.guide_l4,
                        new OnBottomPosCallback(dipToPx(43f)),
                        new OvalLightShape(dipToPx(92f),
                            dipToPx(92f)));
                    mHightLight.show();
                }else if(DeviceHelper.isM22Device(productNo)){
                    mHightLight.addHighLight(ivPlayVideo,
                        R.layout.guide_m22,
                        new OnBottomPosCallback(dipToPx(43f)),
                        new OvalLightShape(dipToPx(92f),
                            dipToPx(92f)));
                    mHightLight.show();
                }
            });
    }

    /**
     * When the welcome dialog is dismissed and the upgrade row is visible, the upgrade prompt
     * opens next, chaining the first-add welcome into the update offer.
     */
    private void showWelcomeDialog() {
        devWelcomeDialog = new DevWelcomeDialog(context);
        devWelcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (llDeviceUpgrade.getVisibility() == View.VISIBLE) {
                    showUpdateTip();
                }
            }
        });
        devWelcomeDialog.show();
    }

    /**
     * Reverses what onFragmentFirstVisible set up. It removes the guide overlay, closes all four
     * dialogs so none outlives the view, and unregisters from EventBus so later events cannot
     * reach views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHightLight != null) {
            mHightLight.remove();
        }
        closeDialogSafety(deviceUpgradeTipDialog);
        closeDialogSafety(errorDialog);
        closeDialogSafety(deviceUpgradeDialog);
        closeDialogSafety(devWelcomeDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
