/*
 * Shows and edits the settings of one LED device for the current user, keyed by mac. Each time the
 * device record is needed, it is read from the local database by mac and user id. Each user change
 * is written back to that record and then sent through LedController, and updateUi redraws the
 * controls from the record. setMac and setProductNo must be called before the fragment is first
 * visible, because onFragmentFirstVisible loads data by them and registers with EventBus. After
 * that, UpdateLedEvent re-runs updateUi and UpdateDevLedEvent re-runs getData.
 */
package com.belrerio.mema.ui.led;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.LedDataShowActivity;
import com.belrerio.mema.LedImageManageActivity;
import com.belrerio.mema.LedMarketImageActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.DevLedImageSmallAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.LedBatteryView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.DeviceUpgradeDialog;
import com.belrerio.mema.dialog.DeviceUpgradeTipDialog;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.UpdateDevLedEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.UpdateLedSortRequest;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Row, button and add-icon clicks all route to onClick below by view id; toggles and list items
 * have their own listeners.
 */
public class B1ConnectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Dialogs are held in fields so onDestroyView can close whichever is still showing;
     * commonTipDialog is reused by the reset, delete and no-connection dialogs, so only the latest
     * of those is closed there.
     */
    private DeviceUpgradeTipDialog deviceUpgradeTipDialog;
    private DeviceUpgradeDialog deviceUpgradeDialog;
    private CommonTipDialog commonTipDialog;
    private SingleDialog autoSleepDialog;
    private LedBatteryView dpv;
    private TextView tvPower;
    private TextView tvVersion;

    private LinearLayout llDeleteDevice;
    private LinearLayout llDeviceConnected;
    private LinearLayout llDeviceUpgrade;
    private TextView tvUpgrade;
    private TextView tvDeleteDevice;

    private TextView tvDisconnect;


    private LinearLayout viewImageMarket;
    private ToggleButton tbAutoPlay;

    private LinearLayout viewDataShow;
    private ToggleButton tbSmartTurn;
    private ToggleButton tbOffSync;
    private ToggleButton tbSmartAeb;

    private LinearLayout viewAutoSleep;
    private LinearLayout viewReset;

    /**
     * Device address, used as the key for every database query and LedController call in this
     * fragment.
     */
    private String mac;
    /**
     * Passed on to the battery view, the upgrade dialog and each started activity.
     */
    private String productNo;


    private RecyclerView rvContent;
    private ImageView ivAdd;
    private DevLedImageSmallAdapter devLedImageSmallAdapter;
    private ImageView ivDevice;
    private MediumBoldTextView tvBattery;
    private TextView tvAutoSleep;
    /**
     * Labels for the auto sleep choices, built in onFragmentFirstVisible, so it is null before
     * that.
     */
    private List<String> autoSleepList;

    /**
     * Main-thread handler that runs the delayed close of the no-connection tip; cleared in
     * onDestroyView.
     */
    private Handler handler = new Handler();
    /**
     * True only while updateUi sets the toggles, so their listeners skip storing and resending
     * values that came from the record.
     */
    private boolean updatingUi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_b1_connect, container, false);
        // Views must be bound here, before onFragmentFirstVisible attaches listeners to them.
        initView(view);
        return view;
    }

    /**
     * Must be set before the fragment first becomes visible, since the first load queries by it.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * One-time setup: labels, listeners, adapter, first data load and EventBus registration; the
     * isRegistered check keeps a repeat call from registering twice.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        autoSleepList = new ArrayList<>();
        // Order matters: positions 0 to 4 match the seconds values 30, 60, 180, 300 and 600 used
        // in updateUi and showAutoSleepDialog.
        autoSleepList.add("30" + getResString(R.string.sec_));
        autoSleepList.add("1" + getResString(R.string.min_));
        autoSleepList.add("3" + getResString(R.string.min_));
        autoSleepList.add("5" + getResString(R.string.min_));
        autoSleepList.add("10" + getResString(R.string.min_));

        llDeleteDevice.setOnClickListener(this);
        llDeviceUpgrade.setOnClickListener(this);
        viewImageMarket.setOnClickListener(this);

        viewReset.setOnClickListener(this);
        viewDataShow.setOnClickListener(this);
        viewAutoSleep.setOnClickListener(this);
        tvDisconnect.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        // Each toggle listener is set before updateUi runs, but ignores its setChecked calls
        // through updatingUi, so only user changes are written and sent to the device. Turning
        // auto play on stores play mode 3 and sends position 0. Turning it off goes back to mode
        // 1 with the stored showPos, so the image chosen earlier shows again.
        tbAutoPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingUi) return;
            if (isChecked) {
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());

                if (ledSensorEntity != null) {
                    ledSensorEntity.setPlayMode(3);
                    DbUtils.updateLedDev(ledSensorEntity);
                    LedController.setShowMode(mac, 3, 0);
                }
            } else {
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setPlayMode(1);
                    DbUtils.updateLedDev(ledSensorEntity);
                    LedController.setShowMode(mac, 1, ledSensorEntity.getShowPos());
                }
            }
        });
        // Smart turn, smartAeb and off sync share one pattern: the checked state is stored as 1 or
        // 0 and the same value is sent to the device; when the record is missing nothing is stored
        // or sent.
        tbSmartTurn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingUi) return;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setSmartTurn(isChecked ? 1 : 0);
                DbUtils.updateLedDev(ledSensorEntity);
                LedController.setSmartTurn(mac, isChecked ? 1 : 0);
            }
        });
        tbSmartAeb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingUi) return;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setSmartAeb(isChecked ? 1 : 0);
                DbUtils.updateLedDev(ledSensorEntity);
                LedController.setSmartAeb(mac, isChecked ? 1 : 0);
            }
        });
        tbOffSync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingUi) return;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setOffSync(isChecked ? 1 : 0);
                DbUtils.updateLedDev(ledSensorEntity);
                LedController.setOffSync(mac, isChecked ? 1 : 0);
            }
        });

        // Horizontal strip of the device's stored images; getData fills it and updateUi marks the
        // current one.
        devLedImageSmallAdapter = new DevLedImageSmallAdapter(R.layout.item_dev_led_image_small);
        devLedImageSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping an image switches to mode 1 and stores its location as showPos, so
                // turning auto play off later returns to this image.
                LedImageEntity ledImageEntity = devLedImageSmallAdapter.getItem(position);
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setPlayMode(1);
                    ledSensorEntity.setShowPos(ledImageEntity.getLocat());
                    DbUtils.updateLedDev(ledSensorEntity);
                    LedController.setShowMode(mac, 1, ledImageEntity.getLocat());
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvContent.setAdapter(devLedImageSmallAdapter);
        // getData fills the list first so that updateUi's selection and play mode apply to loaded
        // items.
        getData();
        updateUi();
        // Registration comes last, after the views hold data, so events only refresh an
        // initialized screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Redraws every control from the stored record; when the record is missing nothing changes and
     * the views keep their previous state.
     */
    private void updateUi() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity != null) {
            String tvBatteryStr = ledSensorEntity.getBattery() + context.getString(R.string.percent);
            tvBattery.setText(tvBatteryStr);
            dpv.setProductNo(productNo);

            dpv.setCharging(LedController.isCharging(mac));
            dpv.setPower(ledSensorEntity.getBattery());
            // The battery text is filled but hidden; the level is shown through the battery view
            // instead.
            tvBattery.setVisibility(View.GONE);
            // A non-null OTA url means an update is available, so the upgrade row replaces the
            // connected row.
            if (ledSensorEntity.getOtaUrl() == null) {
                llDeviceConnected.setVisibility(View.VISIBLE);
                llDeviceUpgrade.setVisibility(View.GONE);
            } else {
                llDeviceConnected.setVisibility(View.GONE);
                llDeviceUpgrade.setVisibility(View.VISIBLE);
            }
            // setChecked fires the toggle listeners, so updatingUi is raised around these four
            // calls; without it each redraw would write the record and resend all four settings to
            // the device.
            updatingUi = true;
            tbAutoPlay.setChecked(ledSensorEntity.getPlayMode() == 3);
            tbSmartTurn.setChecked(ledSensorEntity.getSmartTurn() == 1);
            tbSmartAeb.setChecked(ledSensorEntity.getSmartAeb() == 1);
            tbOffSync.setChecked(ledSensorEntity.getOffSync() == 1);
            updatingUi = false;
            // With no version stored only the label shows; version "1.2" gives the label followed
            // by ":V1.2".
            String verSion = getResString(R.string.version_) + (ledSensorEntity.getVersion() == null ? "" : ":V" + ledSensorEntity.getVersion());
            tvVersion.setText(verSion);
            // Auto sleep time in seconds mapped to its position in autoSleepList
            int autoSleepIndex = 0;
            if (ledSensorEntity.getAutoSleep() == 30) {
                autoSleepIndex = 0;
            } else if (ledSensorEntity.getAutoSleep() == 60) {
                autoSleepIndex = 1;
            } else if (ledSensorEntity.getAutoSleep() == 180) {
                autoSleepIndex = 2;
            } else if (ledSensorEntity.getAutoSleep() == 300) {
                autoSleepIndex = 3;
            } else if (ledSensorEntity.getAutoSleep() == 600) {
                autoSleepIndex = 4;
            } else if (ledSensorEntity.getAutoSleep() == -1) {
                autoSleepIndex = 5;
            }
            // An unmatched value keeps index 0 and reads as the first label; -1 gives index 5,
            // past the five labels, so the text is left empty.
            tvAutoSleep.setText(autoSleepIndex < autoSleepList.size() ? autoSleepList.get(autoSleepIndex) : "");
            // The adapter marks the current image from showPos and play mode; notifyDataSetChanged
            // redraws all items to apply them.
            devLedImageSmallAdapter.setSelPos(ledSensorEntity.getShowPos());
            devLedImageSmallAdapter.setPlayMode(ledSensorEntity.getPlayMode());
            devLedImageSmallAdapter.notifyDataSetChanged();


            // Once deviceUpdate is nonzero, which onUpdate sets when an upgrade starts, the delete
            // row is hidden but keeps its space in the layout.
            if (ledSensorEntity.getDeviceUpdate() == 0) {
                llDeleteDevice.setVisibility(View.VISIBLE);

            } else {
                llDeleteDevice.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The settings pages receive mac and productNo as extras; the add icon also passes index
        // 1.
        switch (v.getId()) {
            case R.id.view_reset:
                showResetDialog();
                break;
            case R.id.view_image_market:
                Intent imageMarketIntent = new Intent(getContext(), LedImageManageActivity.class);
                imageMarketIntent.putExtra("mac", mac);
                imageMarketIntent.putExtra("productNo", productNo);
                startActivity(imageMarketIntent);
                break;
            case R.id.view_data_show:
                Intent dataShowIntent = new Intent(getContext(), LedDataShowActivity.class);
                dataShowIntent.putExtra("mac", mac);
                dataShowIntent.putExtra("productNo", productNo);
                startActivity(dataShowIntent);
                break;
            case R.id.ll_delete_device:
                showDeleteDeviceDialog();
                break;
            case R.id.tv_disconnect:
                // Disconnect flags the record as a manual disconnect, not a long absence, then
                // drops the device from LedController; unlike delete, the record and images stay.
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setIsManualDisconnect(true);
                    ledSensorEntity.setIsLongNotConnect(false);
                    DbUtils.updateLedDev(ledSensorEntity);
                }
                LedController.delDev(mac);
                break;
            case R.id.ll_device_upgrade:
                showUpdateDialog();
                break;
            case R.id.view_auto_sleep:
                showAutoSleepDialog();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(getContext(), LedMarketImageActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                intent.putExtra("index", 1);
                startActivity(intent);
                break;

            default:
                break;

        }
    }

    /**
     * Opens the picker with the current choice preselected, using the same seconds-to-index
     * mapping as updateUi.
     */
    private void showAutoSleepDialog() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity == null) return;
        int autoSleepIndex = 0;
        if (ledSensorEntity.getAutoSleep() == 30) {
            autoSleepIndex = 0;
        } else if (ledSensorEntity.getAutoSleep() == 60) {
            autoSleepIndex = 1;
        } else if (ledSensorEntity.getAutoSleep() == 180) {
            autoSleepIndex = 2;
        } else if (ledSensorEntity.getAutoSleep() == 300) {
            autoSleepIndex = 3;
        } else if (ledSensorEntity.getAutoSleep() == 600) {
            autoSleepIndex = 4;
        } else if (ledSensorEntity.getAutoSleep() == -1) {
            autoSleepIndex = 5;
        }

        autoSleepDialog = new SingleDialog(context, autoSleepList, getResString(R.string.auto_sleep), autoSleepIndex);
        autoSleepDialog.setSelectClickListener((text, position) -> {
            // The record is read again when a choice is made; positions 0 to 4 map to their
            // seconds and any other position stores -1.
            LedSensorEntity ledSensorEntity1 = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity1 != null) {
                if (position == 0) {
                    ledSensorEntity1.setAutoSleep(30);
                } else if (position == 1) {
                    ledSensorEntity1.setAutoSleep(60);
                } else if (position == 2) {
                    ledSensorEntity1.setAutoSleep(180);
                } else if (position == 3) {
                    ledSensorEntity1.setAutoSleep(300);
                } else if (position == 4) {
                    ledSensorEntity1.setAutoSleep(600);
                } else {
                    ledSensorEntity1.setAutoSleep(-1);
                }
                DbUtils.updateLedDev(ledSensorEntity1);
                // The device receives the stored seconds, so position 2 sends 180.
                LedController.setAutoSleep(mac, ledSensorEntity1.getAutoSleep());
            }
        });
        autoSleepDialog.show();
    }

    /**
     * Delivered on the main thread because updateUi touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDevLedEvent(UpdateDevLedEvent event) {
        getData();
    }

    /**
     * Replaces the adapter list with the stored images; at 10 or more the add icon is hidden but
     * keeps its space, and a null result leaves list and icon unchanged.
     */
    private void getData() {
        List<LedImageEntity> allLedEntity = DbUtils.queryLedImage(mac, getUserId());
        if (allLedEntity != null) {
            devLedImageSmallAdapter.setList(allLedEntity);
            if (allLedEntity.size() >= 10) {
                ivAdd.setVisibility(View.INVISIBLE);
            } else {
                ivAdd.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 重置
     */
    private void showResetDialog() {
        // Confirming dismisses the dialog before the reset request starts.
        commonTipDialog = new CommonTipDialog(context);
        commonTipDialog.setContent(getResString(R.string.dev_reset_tip));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                reSet();
            }
        });
        commonTipDialog.show();
    }

    /**
     * The server reset must succeed before the device itself is reset through LedController; on
     * failure the device is untouched and a short no-connection tip appears. The loading dialog is
     * hidden on both paths.
     */
    private void reSet() {
        showLoadingDialog();
        UpdateLedSortRequest request = new UpdateLedSortRequest();
        request.setMac(mac);
        request.setSession(getSession());
        request.setTailLightNum(Integer.parseInt("10601"));
        RetrofitUtils.getApiUrl()
                .resetTailLightData(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        LedController.reSet(mac);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showTipDialog();
                    }
                });
    }

    /**
     * Reads the record first and stops when it is missing, since the upgrade text comes from it.
     */
    private void showUpdateDialog() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity == null) return;


        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // The phone's own battery capacity gates the upgrade: 20 shows the low battery tip and
            // stops, 21 continues; without a BatteryManager the check is skipped.
            if (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) <= 20) {
                String tip = getResString(R.string.low_batter_phone_tips);
                deviceUpgradeTipDialog = new DeviceUpgradeTipDialog(context, tip);
                deviceUpgradeTipDialog.show();
                return;
            }
        }
        showUpdateTip(ledSensorEntity);

    }

    private void showUpdateTip(LedSensorEntity ledSensorEntity) {

        String content;
        // The description follows the app language: Chinese text when isChinese returns true,
        // English otherwise.
        if (AppUtils.isChinese()) {
            content = ledSensorEntity.getChDesc();
        } else {
            content = ledSensorEntity.getEnDesc();
        }
        deviceUpgradeDialog = new DeviceUpgradeDialog(context, content, productNo);
        deviceUpgradeDialog.setOnUpdateClickListener(new DeviceUpgradeDialog.OnUpdateClickListener() {
            @Override
            public void onUpdate() {
                // Starting the upgrade stores deviceUpdate 1, which hides the delete row on the
                // next updateUi.
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setDeviceUpdate(1);
                }
                DbUtils.updateLedDev(ledSensorEntity);
            }
        });
        deviceUpgradeDialog.show();
    }

    /**
     * A no-connection notice without close control or buttons, closed automatically after 1000 ms.
     */
    private void showTipDialog() {
        commonTipDialog = new CommonTipDialog(context);
        commonTipDialog.setContent(getResString(R.string.no_internet_connection));
        commonTipDialog.setNoClose();
        commonTipDialog.setNoBtn();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
        // Earlier callbacks are removed first, so only one pending close exists at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes whatever commonTipDialog holds when the delay ends.
                closeDialogSafety(commonTipDialog);
            }
        }, 1000);
    }

    /**
     * Confirmed delete removes the device from LedController, deletes its record and clears its
     * images for this user, then closes the page.
     */
    private void showDeleteDeviceDialog() {
        commonTipDialog = new CommonTipDialog(context);
        commonTipDialog.setContent(getResString(R.string.del_dev_tip));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setConfirmTextColor(getResColor(R.color.color_FF5656));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                LedController.delDev(mac);
                DbUtils.delLedDev(mac, getUserId());
                DbUtils.clearLedImage(mac, getUserId());
                finish();
            }
        });
        commonTipDialog.show();
    }


    /**
     * Finds every view by id from the inflated layout; the lookups run once, from onCreateView.
     */
    private void initView(View view) {
        dpv = view.findViewById(R.id.dpv);
        tvPower = view.findViewById(R.id.tv_power);
        tvVersion = view.findViewById(R.id.tv_version);
        llDeviceConnected = view.findViewById(R.id.ll_device_connected);
        llDeviceUpgrade = view.findViewById(R.id.ll_device_upgrade);
        tvUpgrade = view.findViewById(R.id.tv_upgrade);
        llDeleteDevice = view.findViewById(R.id.ll_delete_device);
        tvDeleteDevice = view.findViewById(R.id.tv_delete_device);
        tvDisconnect = view.findViewById(R.id.tv_disconnect);
        viewImageMarket = view.findViewById(R.id.view_image_market);
        tbAutoPlay = view.findViewById(R.id.tb_auto_play);
        viewDataShow = view.findViewById(R.id.view_data_show);
        tbSmartTurn = view.findViewById(R.id.tb_smart_turn);
        tbSmartAeb = view.findViewById(R.id.tb_smart_aeb);
        viewAutoSleep = view.findViewById(R.id.view_auto_sleep);
        viewReset = view.findViewById(R.id.view_reset);
        rvContent = view.findViewById(R.id.rv_content);
        ivAdd = view.findViewById(R.id.iv_add);
        ivDevice = view.findViewById(R.id.iv_device);
        tvBattery = view.findViewById(R.id.tv_battery);
        tvAutoSleep = view.findViewById(R.id.tv_auto_sleep);
        tbOffSync = view.findViewById(R.id.tb_off_sync);
    }


    /**
     * Cancels the delayed close and closes each dialog field before unregistering, so no callback
     * or event reaches views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(autoSleepDialog);
        closeDialogSafety(deviceUpgradeTipDialog);
        closeDialogSafety(deviceUpgradeDialog);
        closeDialogSafety(commonTipDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
