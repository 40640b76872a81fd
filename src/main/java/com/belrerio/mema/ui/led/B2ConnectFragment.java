/*
 * Displays and edits the settings of one LED device, keyed by mac, for the current user. Stored
 * values come from that device's LedSensorEntity row through DbUtils, and live modes come from
 * LedController. User actions write the row and then send the matching command through
 * LedController. The host must call setMac and setProductNo before the fragment is first visible,
 * because onFragmentFirstVisible hands both to the adapter and every query uses mac. The screen is
 * redrawn by updateUi on first visibility and on each UpdateLedEvent, and the image strip reloads
 * through getData on UpdateDevLedEvent; onDestroyView closes the dialogs, clears the handler and
 * unregisters from EventBus.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.LedDataShowActivity;
import com.belrerio.mema.LedImageManageActivity;
import com.belrerio.mema.LedMarketImageActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RadarDetectionActivity;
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
import com.belrerio.mema.dialog.LedImageLightDialog;
import com.belrerio.mema.dialog.RadarDialog;
import com.belrerio.mema.dialog.RadarLightDialog;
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
 * Implements View.OnClickListener so that one onClick method can route every tap by view id; the
 * click targets are wired in onFragmentFirstVisible.
 */
public class B2ConnectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Only showTipDialog uses it, for its delayed auto-close, and onDestroyView
     * clears it.
     */
    private final Handler handler = new Handler();
    /**
     * True only while updateUi calls setChecked on the toggles, so the toggle listeners can tell
     * programmatic changes from user taps.
     */
    private boolean updatingUi;
    /**
     * Key for every DbUtils query and LedController call in this class; it stays null until setMac
     * is called.
     */
    private String mac;
    private ToggleButton tbAutoPlay;
    private RecyclerView rvContent;
    private ImageView ivAdd;
    private TextView tvDisconnect;
    private TextView tvUpgrade, tvLedLight;
    private ImageView ivDevice;
    private LedBatteryView dpv;
    private MediumBoldTextView tvBattery;
    private MediumBoldTextView tvVersion;
    private LinearLayout llDeviceConnected;
    private LinearLayout llDeviceUpgrade;
    private ToggleButton tbSmartTurn;
    private ToggleButton tbSmartAeb;
    private ToggleButton tbOffSync;
    /**
     * Five labels whose order must match the sleep values 30, 60, 180, 600 and -1. Both updateUi
     * and showAutoSleepDialog convert between a value and its index by position in this list.
     */
    private List<String> autoSleepList;
    private RelativeLayout viewLedLight;
    private RelativeLayout viewRadarLight;
    private TextView tvRadarLight;
    private DevLedImageSmallAdapter devLedImageSmallAdapter;
    private RelativeLayout viewRadarDetection;
    private RelativeLayout viewRadar;
    private LinearLayout viewAutoSleep;
    private TextView tvAutoSleep;
    private LinearLayout viewReset;
    private LinearLayout viewDataShow;
    private LinearLayout viewImageMarket;
    private LinearLayout llDeleteDevice;
    private MediumBoldTextView tvDeleteDevice;

    /**
     * The dialogs are kept in fields so onDestroyView can close any that are still showing.
     * commonTipDialog is reused by the delete, reset and no-internet flows, so only the most
     * recent of those is held.
     */
    private SingleDialog autoSleepDialog;
    private CommonTipDialog commonTipDialog;
    private DeviceUpgradeTipDialog deviceUpgradeTipDialog;
    private DeviceUpgradeDialog deviceUpgradeDialog;
    /**
     * Passed on to the battery view, the image adapter, the upgrade dialog and every launched
     * activity.
     */
    private String productNo;
    private LedImageLightDialog ledImageLightDialog;
    private LinearLayout viewCobState;
    private ImageView ivCobArrow;
    private LinearLayout viewRadarLightState;
    private ImageView ivRadarLightArrow;
    private CommonTipDialog openSmartAlarmDialog;
    private TextView tvRadarState;
    private ImageView ivRadarArrow;
    private LinearLayout viewRadarState;
    private LinearLayout viewRadarDetectionState;
    private RadarLightDialog radarLightDialog;
    private RadarDialog radarDialog;
    private CommonTipDialog openRadarDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fm_b2_connect, container, false);
        // Binds every view field here, before onFragmentFirstVisible attaches listeners and before
        // updateUi writes to the views.
        initView(view);
        return view;
    }

    /**
     * Must be set before the fragment first becomes visible, because the adapter receives mac only
     * once, in onFragmentFirstVisible.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * The order of steps matters. autoSleepList must exist before updateUi reads it by index, the
     * adapter must exist before getData fills it, and getData runs before updateUi so the
     * selection is applied to a loaded list.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Labels pair a number with a unit resource, such as "30" plus the seconds string, and end
        // with the "never" string at index 4.
        autoSleepList = new ArrayList<>();
        autoSleepList.add("30" + getResString(R.string.sec_));
        autoSleepList.add("1" + getResString(R.string.min_));
        autoSleepList.add("3" + getResString(R.string.min_));
        autoSleepList.add("10" + getResString(R.string.min_));
        autoSleepList.add(getResString(R.string.never));
        llDeleteDevice.setOnClickListener(this);
        llDeviceUpgrade.setOnClickListener(this);
        viewImageMarket.setOnClickListener(this);
        viewReset.setOnClickListener(this);
        viewDataShow.setOnClickListener(this);
        viewAutoSleep.setOnClickListener(this);
        tvDisconnect.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        viewLedLight.setOnClickListener(this);
        viewRadarLight.setOnClickListener(this);
        viewRadarDetection.setOnClickListener(this);
        viewRadar.setOnClickListener(this);
        // These listeners are attached before updateUi runs. They ignore its setChecked calls
        // through updatingUi, so only user changes are written to the database and sent to the
        // device.
        tbAutoPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking the toggle stores playMode 3 and sends show mode 3 at position 0.
            // Unchecking stores playMode 1 and sends show mode 1 at the stored showPos, so the
            // image chosen earlier comes back.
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
            // Runs after either branch, even when no row was found for this mac and user.
            LedController.setCobModeNoCmd(mac, 11);
        });
        // Stores 1 or 0 and sends the same value. If no row exists, nothing is stored or sent, but
        // the toggle keeps its new state until the next updateUi.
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

        // Uses the B2 item layout. mac and productNo are handed over only here, so later calls to
        // setMac or setProductNo do not reach the adapter.
        devLedImageSmallAdapter = new DevLedImageSmallAdapter(R.layout.item_dev_led_image_small_b2);
        devLedImageSmallAdapter.setProductNo(productNo);
        devLedImageSmallAdapter.setMac(mac);
        devLedImageSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A tapped image forces playMode 1 and stores its locat as showPos, then sends
                // that position. The auto-play toggle is not changed here; it shows unchecked
                // after the next updateUi, because playMode is no longer 3.
                LedImageEntity ledImageEntity = devLedImageSmallAdapter.getItem(position);
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setPlayMode(1);
                    ledSensorEntity.setShowPos(ledImageEntity.getLocat());
                    DbUtils.updateLedDev(ledSensorEntity);
                    LedController.setShowMode(mac, 1, ledImageEntity.getLocat());
                    LedController.setCobModeNoCmd(mac, 11);
                }
            }
        });
        // Lays the images out in one horizontal row, with no reversed order.
        rvContent.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvContent.setAdapter(devLedImageSmallAdapter);
        getData();
        updateUi();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Everything runs inside the null check, so if this mac has no row for this user, every view
     * keeps its inflated state.
     */
    private void updateUi() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity != null) {
            dpv.setProductNo(productNo);
            // Charging comes from live LedController state, and the battery level comes from the
            // stored row.
            dpv.setCharging(LedController.isCharging(mac));
            dpv.setPower(ledSensorEntity.getBattery());
            // A non-null otaUrl replaces the connected panel with the upgrade panel; a null otaUrl
            // does the reverse.
            if (ledSensorEntity.getOtaUrl() == null) {
                llDeviceConnected.setVisibility(View.VISIBLE);
                llDeviceUpgrade.setVisibility(View.GONE);
            } else {
                llDeviceConnected.setVisibility(View.GONE);
                llDeviceUpgrade.setVisibility(View.VISIBLE);
            }
            // The flag is raised around these four setChecked calls so that their change callbacks
            // return at once and do not write the row or send commands.
            updatingUi = true;
            tbAutoPlay.setChecked(ledSensorEntity.getPlayMode() == 3);
            tbSmartTurn.setChecked(ledSensorEntity.getSmartTurn() == 1);
            tbSmartAeb.setChecked(ledSensorEntity.getSmartAeb() == 1);
            tbOffSync.setChecked(ledSensorEntity.getOffSync() == 1);
            updatingUi = false;
            // If the version is "1.2", the text is the version label plus ":V1.2". If the version
            // is null, only the label is shown.
            String version = getResString(R.string.version_) + (ledSensorEntity.getVersion() == null ? "" : (":V" + ledSensorEntity.getVersion()));
            tvVersion.setText(version);
            // Maps seconds to a list index: 30→0, 60→1, 180→2, 600→3 and -1→4. Any other value,
            // such as 45, falls back to index 0 and shows the first label.
            int sleepIndex;
            if (ledSensorEntity.getAutoSleep() == 30) {
                sleepIndex = 0;
            } else if (ledSensorEntity.getAutoSleep() == 60) {
                sleepIndex = 1;
            } else if (ledSensorEntity.getAutoSleep() == 180) {
                sleepIndex = 2;
            } else if (ledSensorEntity.getAutoSleep() == 600) {
                sleepIndex = 3;
            } else if (ledSensorEntity.getAutoSleep() == -1) {
                sleepIndex = 4;
            } else {
                sleepIndex = 0;
            }
            tvAutoSleep.setText(autoSleepList.get(sleepIndex));
            // Selection and play mode are pushed to the adapter first, and then
            // notifyDataSetChanged redraws every item with them.
            devLedImageSmallAdapter.setSelPos(ledSensorEntity.getShowPos());
            devLedImageSmallAdapter.setPlayMode(ledSensorEntity.getPlayMode());
            devLedImageSmallAdapter.notifyDataSetChanged();
            // Modes 11 and 12 share the active styling and differ only in text. Any other mode
            // shows the closed text, background and gray arrow.
            if (LedController.getCobMode(mac) == 11) {
                tvLedLight.setText(getResString(R.string.has_open));
                viewCobState.setBackgroundResource(R.drawable.bg_cob_state);
                ivCobArrow.setImageResource(R.drawable.ic_arrow_white);
                tvLedLight.setTextColor(getResColor(R.color.white));
            } else if (LedController.getCobMode(mac) == 12) {
                tvLedLight.setText(getResString(R.string.state_auto));
                viewCobState.setBackgroundResource(R.drawable.bg_cob_state);
                ivCobArrow.setImageResource(R.drawable.ic_arrow_white);
                tvLedLight.setTextColor(getResColor(R.color.white));
            } else {
                tvLedLight.setText(getResString(R.string.has_close));
                viewCobState.setBackgroundResource(R.drawable.bg_state_close);
                ivCobArrow.setImageResource(R.drawable.ic_arrow_gray);
                tvLedLight.setTextColor(getResColor(R.color.black_9));
            }
            // Radar light modes 7, 5 and 12 each get their own text with the same active styling.
            // Any other mode is drawn as closed.
            if (LedController.getRadarLightMode(mac) == 7) {
                tvRadarLight.setText(getResString(R.string.laser_mode_1));
                viewRadarLightState.setBackgroundResource(R.drawable.bg_laser_state);
                ivRadarLightArrow.setImageResource(R.drawable.ic_arrow_white);
                tvRadarLight.setTextColor(getResColor(R.color.white));
            } else if (LedController.getRadarLightMode(mac) == 5) {
                tvRadarLight.setText(getResString(R.string.laser_mode_2));
                viewRadarLightState.setBackgroundResource(R.drawable.bg_laser_state);
                ivRadarLightArrow.setImageResource(R.drawable.ic_arrow_white);
                tvRadarLight.setTextColor(getResColor(R.color.white));
            } else if (LedController.getRadarLightMode(mac) == 12) {
                tvRadarLight.setText(getResString(R.string.smart_alarm));
                viewRadarLightState.setBackgroundResource(R.drawable.bg_laser_state);
                ivRadarLightArrow.setImageResource(R.drawable.ic_arrow_white);
                tvRadarLight.setTextColor(getResColor(R.color.white));
            } else {
                tvRadarLight.setText(getResString(R.string.has_close));
                viewRadarLightState.setBackgroundResource(R.drawable.bg_state_close);
                ivRadarLightArrow.setImageResource(R.drawable.ic_arrow_gray);
                tvRadarLight.setTextColor(getResColor(R.color.black_9));
            }
            // The radar state also overrides the styling of radar light mode 12. For example, with
            // light mode 12 and radar state 0, the text still reads smart_alarm but is drawn with
            // the closed background and gray arrow.
            if (LedController.getRadarState(mac) == 1) {
                tvRadarState.setText(getResString(R.string.has_open));
                viewRadarState.setBackgroundResource(R.drawable.bg_radar_state);
                ivRadarArrow.setImageResource(R.drawable.ic_arrow_white);
                tvRadarState.setTextColor(getResColor(R.color.white));
                if (LedController.getRadarLightMode(mac) == 12) {
                    viewRadarLightState.setBackgroundResource(R.drawable.bg_laser_state);
                    ivRadarLightArrow.setImageResource(R.drawable.ic_arrow_white);
                    tvRadarLight.setTextColor(getResColor(R.color.white));
                }
            } else {
                tvRadarState.setText(getResString(R.string.has_close));
                viewRadarState.setBackgroundResource(R.drawable.bg_state_close);
                ivRadarArrow.setImageResource(R.drawable.ic_arrow_gray);
                tvRadarState.setTextColor(getResColor(R.color.black_9));
                if (LedController.getRadarLightMode(mac) == 12) {
                    viewRadarLightState.setBackgroundResource(R.drawable.bg_state_close);
                    ivRadarLightArrow.setImageResource(R.drawable.ic_arrow_gray);
                    tvRadarLight.setTextColor(getResColor(R.color.black_9));
                }
            }
            // The delete row is shown only while deviceUpdate is 0, and showUpdateTip sets
            // deviceUpdate to 1. INVISIBLE hides the row but keeps its space in the layout.
            if (ledSensorEntity.getDeviceUpdate() == 0) {
                llDeleteDevice.setVisibility(View.VISIBLE);
            } else {
                llDeleteDevice.setVisibility(View.INVISIBLE);
            }
            // The detection tile background follows the same radar state of 1 that onClick checks
            // before opening the detection screen.
            if (LedController.getRadarState(mac) == 1) {
                viewRadarDetectionState.setBackgroundResource(R.drawable.bg_app_detection_on);
            } else {
                viewRadarDetectionState.setBackgroundResource(R.drawable.bg_app_detection_off);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches a view that onFragmentFirstVisible registered with this listener; ids
        // without a case do nothing.
        switch (v.getId()) {
            case R.id.ll_delete_device:
                showDeleteDeviceDialog();
                break;
            case R.id.view_reset:
                showResetDialog();
                break;
            case R.id.ll_device_upgrade:
                showUpdateDialog();
                break;
            case R.id.iv_add:
                // The add button opens the market screen with a fixed index extra of 1, along with
                // mac and productNo.
                intent = new Intent(getContext(), LedMarketImageActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("index", 1);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
                break;
            case R.id.view_image_market:
                intent = new Intent(getContext(), LedImageManageActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
                break;
            case R.id.view_data_show:
                intent = new Intent(getContext(), LedDataShowActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
                break;
            case R.id.view_led_light:
                showLedImageLightDialog();
                break;
            case R.id.view_radar_light:
                showRadarLightDialog();
                break;
            case R.id.view_auto_sleep:
                showAutoSleepDialog();
                break;
            case R.id.tv_disconnect:
                // Marks the row as manually disconnected and clears the long-not-connected flag
                // before telling LedController to drop the device. delDev runs even when no row
                // exists.
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setIsManualDisconnect(true);
                    ledSensorEntity.setIsLongNotConnect(false);
                    DbUtils.updateLedDev(ledSensorEntity);
                }
                LedController.delDev(mac);
                break;
            case R.id.view_radar_detection:
                // With the radar on (state 1), the detection screen opens directly. Otherwise the
                // user is first asked to turn the radar on.
                if (LedController.getRadarState(mac) == 1) {
                    intent = new Intent(getContext(), RadarDetectionActivity.class);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productNo", productNo);
                    startActivity(intent);
                } else {
                    showOpenRadarDetectionDialog();
                }
                break;
            case R.id.view_radar:
                showRadarDialog();
                break;
        }
    }

    /**
     * Returns early when no row exists, although the row is not otherwise used. The dialog starts
     * from the live radar state, and a chosen state closes the dialog and is sent only to
     * LedController, with no database write.
     */
    private void showRadarDialog() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity == null) return;
        radarDialog = new RadarDialog(context);
        radarDialog.setMode(LedController.getRadarState(mac));
        radarDialog.setCallBack(new RadarDialog.CallBack() {
            @Override
            public void onSet(int state) {
                closeDialogSafety(radarDialog);
                LedController.setRadarEnable(mac, state);
            }
        });
        radarDialog.show();
    }


    /**
     * Uses the same value-to-index mapping as updateUi. An unknown value leaves the index at its
     * initial 0.
     */
    private void showAutoSleepDialog() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity == null) return;
        int sleepIndex = 0;
        if (ledSensorEntity.getAutoSleep() == 30) {
            sleepIndex = 0;
        } else if (ledSensorEntity.getAutoSleep() == 60) {
            sleepIndex = 1;
        } else if (ledSensorEntity.getAutoSleep() == 180) {
            sleepIndex = 2;
        } else if (ledSensorEntity.getAutoSleep() == 600) {
            sleepIndex = 3;
        } else if (ledSensorEntity.getAutoSleep() == -1) {
            sleepIndex = 4;
        }
        autoSleepDialog = new SingleDialog(context, autoSleepList, getResString(R.string.auto_sleep), sleepIndex);
        // Positions 0 to 3 map to 30, 60, 180 and 600. Any other position, including 4 for never,
        // maps to -1.
        autoSleepDialog.setSelectClickListener((value, position) -> {
            // The row is queried again when the user picks a value, rather than reusing the one
            // read when the dialog opened, so changes saved in between are kept.
            LedSensorEntity ledSensorEntity1 = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity1 != null) {
                if (position == 0) {
                    ledSensorEntity1.setAutoSleep(30);
                } else if (position == 1) {
                    ledSensorEntity1.setAutoSleep(60);
                } else if (position == 2) {
                    ledSensorEntity1.setAutoSleep(180);
                } else if (position == 3) {
                    ledSensorEntity1.setAutoSleep(600);
                } else {
                    ledSensorEntity1.setAutoSleep(-1);
                }
                DbUtils.updateLedDev(ledSensorEntity1);
                // Sends the value just stored, so the device and the row get the same number.
                LedController.setAutoSleep(mac, ledSensorEntity1.getAutoSleep());
            }
        });
        autoSleepDialog.show();
    }


    /**
     * MAIN thread mode makes EventBus deliver on the main thread, which updateUi needs because it
     * touches views, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateUi();
    }
    /**
     * Only reloads the image list; it does not refresh selection or toggles, which come from
     * updateUi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDevLedEvent(UpdateDevLedEvent event) {
        getData();
    }
    
    /**
     * A null list leaves the adapter unchanged. With 10 or more images the add button is hidden;
     * for example, 9 images keep it visible and 10 hide it.
     */
    private void getData() {
        List<LedImageEntity> ledImageEntityList = DbUtils.queryLedImage(mac, getUserId());
        if (ledImageEntityList != null) {
            devLedImageSmallAdapter.setList(ledImageEntityList);
            if (ledImageEntityList.size() >= 10) {
                ivAdd.setVisibility(View.GONE);
            } else {
                ivAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The loading dialog is hidden in both callbacks. The device itself is reset through
     * LedController only after the server request succeeds; a failure shows the no-internet tip
     * instead.
     */
    private void reSet() {
        showLoadingDialog();
        UpdateLedSortRequest request = new UpdateLedSortRequest();
        request.setMac(mac);
        request.setSession(getSession());
        // The request carries mac, the session and a fixed number parsed from a string literal.
        request.setTailLightNum(Integer.parseInt("10602"));
        RetrofitUtils.getApiUrl().resetTailLightData(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        LedController.reSet(mac);
                        hideLoadingDialog();
                    }
                    @Override
                    public void onFailure(int code, int welfareCode) {
                        hideLoadingDialog();
                        showTipDialog();
                    }
                });
    }

    /**
     * Reads the phone's battery, not the device's. If the battery service is unavailable, the
     * value stays at 100 and the upgrade goes ahead. At 20 or below only a warning is shown; for
     * example, 20 warns and 21 opens the upgrade dialog.
     */
    private void showUpdateDialog() {
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity == null) return;
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int battery = 100;
        if (bm != null) {
            battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (battery <= 20) {
            String lowBatteryWarning = getResString(R.string.low_batter_phone_tips);
            deviceUpgradeTipDialog = new DeviceUpgradeTipDialog(context, lowBatteryWarning);
            deviceUpgradeTipDialog.show();
        } else {
            showUpdateTip(ledSensorEntity);
        }
    }

    /**
     * The description is chosen from the Chinese or English text by AppUtils.isChinese. Pressing
     * update stores deviceUpdate 1, which hides the delete row on the next updateUi.
     */
    private void showUpdateTip(LedSensorEntity ledSensorEntity) {
        String description = AppUtils.isChinese() ? ledSensorEntity.getChDesc() : ledSensorEntity.getEnDesc();
        deviceUpgradeDialog = new DeviceUpgradeDialog(context, description, productNo);
        deviceUpgradeDialog.setOnUpdateClickListener(new DeviceUpgradeDialog.OnUpdateClickListener() {
            @Override
            public void onUpdate() {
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
     * The tip has no close and no cancel button; confirm dismisses it, and it also closes itself
     * after 1000 ms.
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
        // Clearing pending messages first cancels an earlier auto-close, so a repeated failure
        // restarts the one-second timer for the new dialog.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialogSafety(commonTipDialog);
            }
        }, 1000);
    }


    /**
     * The dialog opens on the live cob mode. A chosen mode closes the dialog and is sent to
     * LedController, with no database write.
     */
    private void showLedImageLightDialog() {
        ledImageLightDialog = new LedImageLightDialog(context, LedController.getCobMode(mac));
        ledImageLightDialog.setCallBack(new LedImageLightDialog.CallBack() {
            @Override
            public void onSet(int state) {
                closeDialogSafety(ledImageLightDialog);
                LedController.setCobMode(mac, state);
            }
        });
        ledImageLightDialog.show();
    }
    /**
     * tipState gets the live radar state. Mode 12 is applied only when the radar is on (state 1);
     * otherwise the open-radar prompt appears on top, and the light dialog stays open.
     */
    private void showRadarLightDialog() {
        radarLightDialog = new RadarLightDialog(context, LedController.getRadarLightMode(mac));
        radarLightDialog.setTipState(LedController.getRadarState(mac));
        radarLightDialog.setCallBack(new RadarLightDialog.CallBack() {
            @Override
            public void onSet(int state) {
                if (state == 12) {
                    if (LedController.getRadarState(mac) == 1) {
                        closeDialogSafety(radarLightDialog);
                        LedController.setRadarLightMode(mac, state);
                    } else {
                        showOpenRadarDialog();
                    }
                } else {
                    closeDialogSafety(radarLightDialog);
                    LedController.setRadarLightMode(mac, state);
                }
            }
        });
        radarLightDialog.show();
    }

    /**
     * On confirm, the radar is enabled before light mode 12 is sent, and the light dialog left
     * open behind this prompt is closed.
     */
    private void showOpenRadarDialog() {
        openSmartAlarmDialog = new CommonTipDialog(context);
        openSmartAlarmDialog.setConfirmText();
        openSmartAlarmDialog.setCancelText();
        openSmartAlarmDialog.setContent(getResString(R.string.open_smart_alarm_tip));
        openSmartAlarmDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSmartAlarmDialog.dismiss();
                closeDialogSafety(radarLightDialog);
                LedController.setRadarEnable(mac, 1);
                LedController.setRadarLightMode(mac, 12);
            }
        });
        openSmartAlarmDialog.show();
    }

    /**
     * On confirm, the radar is enabled before the detection screen opens, so the next onClick on
     * that tile takes the direct path.
     */
    private void showOpenRadarDetectionDialog() {
        openRadarDialog = new CommonTipDialog(context);
        openRadarDialog.setConfirmText();
        openRadarDialog.setCancelText();
        openRadarDialog.setContent(getResString(R.string.open_detection_tip));
        openRadarDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRadarDialog.dismiss();
                LedController.setRadarEnable(mac, 1);
                Intent intent = new Intent(getContext(), RadarDetectionActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        openRadarDialog.show();
    }

    /**
     * On confirm, the device is dropped from LedController, then its row and its images are
     * deleted for this user, and finally finish is called.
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
     * Dismisses the confirm dialog before reSet shows its loading dialog and starts the server
     * request.
     */
    private void showResetDialog() {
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
     * Looks up views by id in fm_b2_connect. If an id is missing from the layout, its field is
     * null, and the listener setup or updateUi fails when it first uses that field.
     */
    private void initView(View view) {
        dpv = view.findViewById(R.id.dpv);
        tvBattery = view.findViewById(R.id.tv_battery);
        tvVersion = view.findViewById(R.id.tv_version);
        llDeviceConnected = view.findViewById(R.id.ll_device_connected);
        llDeviceUpgrade = view.findViewById(R.id.ll_device_upgrade);
        tvUpgrade = view.findViewById(R.id.tv_upgrade);
        tvDisconnect = view.findViewById(R.id.tv_disconnect);
        ivDevice = view.findViewById(R.id.iv_device);
        viewImageMarket = view.findViewById(R.id.view_image_market);
        rvContent = view.findViewById(R.id.rv_content);
        ivAdd = view.findViewById(R.id.iv_add);
        tbAutoPlay = view.findViewById(R.id.tb_auto_play);
        viewLedLight = view.findViewById(R.id.view_led_light);
        tvLedLight = view.findViewById(R.id.tv_led_light);
        viewRadarDetection = view.findViewById(R.id.view_radar_detection);
        viewRadarLight = view.findViewById(R.id.view_radar_light);
        tvRadarLight = view.findViewById(R.id.tv_radar_light);
        viewDataShow = view.findViewById(R.id.view_data_show);
        tbSmartTurn = view.findViewById(R.id.tb_smart_turn);
        tbSmartAeb = view.findViewById(R.id.tb_smart_aeb);
        viewAutoSleep = view.findViewById(R.id.view_auto_sleep);
        tvAutoSleep = view.findViewById(R.id.tv_auto_sleep);
        tbOffSync = view.findViewById(R.id.tb_off_sync);
        viewReset = view.findViewById(R.id.view_reset);
        llDeleteDevice = view.findViewById(R.id.ll_delete_device);
        tvDeleteDevice = view.findViewById(R.id.tv_delete_device);
        viewRadar = view.findViewById(R.id.view_radar);
        viewCobState = view.findViewById(R.id.view_cob_state);
        ivCobArrow = view.findViewById(R.id.iv_cob_arrow);
        viewRadarLightState = view.findViewById(R.id.view_radar_light_state);
        ivRadarLightArrow = view.findViewById(R.id.iv_radar_light_arrow);
        viewRadarState = view.findViewById(R.id.view_radar_state);
        tvRadarState = view.findViewById(R.id.tv_radar_state);
        ivRadarArrow = view.findViewById(R.id.iv_radar_arrow);
        viewRadarDetectionState = view.findViewById(R.id.view_radar_detection_state);
    }

    /**
     * Cancels the pending tip auto-close before closing every dialog still held in a field, then
     * unregisters so that no event reaches this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(autoSleepDialog);
        closeDialogSafety(deviceUpgradeTipDialog);
        closeDialogSafety(deviceUpgradeDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(ledImageLightDialog);
        closeDialogSafety(radarLightDialog);
        closeDialogSafety(radarDialog);
        closeDialogSafety(openSmartAlarmDialog);
        closeDialogSafety(openRadarDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
