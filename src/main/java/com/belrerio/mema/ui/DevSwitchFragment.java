/*
 * Shows a status card for the one device whose MAC is set through setMac, on the start screen's
 * device switcher. Each change, from the first show or from an EventBus event, runs loadDevState.
 * That method reads the device's database record and the shared DeviceController state into
 * deviceModel, then bindData hides every status panel and shows the one that matches. Fault,
 * maintenance, repair and progress values arrive only through events and persist in deviceModel
 * between redraws. Subscribers are registered on first visibility and unregistered in
 * onDestroyView. Tapping the card opens device settings. Tapping the connect panel makes this
 * device the single connected one.
 */
package com.belrerio.mema.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.DeviceModel;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.BatteryView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.eventbus.DataProgressEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.FaultRepairEvent;
import com.belrerio.mema.eventbus.FaultReportEvent;
import com.belrerio.mema.eventbus.FileUploadFailEvent;
import com.belrerio.mema.eventbus.MaintainTipEvent;
import com.belrerio.mema.eventbus.UploadAllFitOkEvent;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * @Description 开机界面设备切换
 */
public class DevSwitchFragment extends BaseFragment {

    private View view;
    private ImageView ivProductHome;
    private TextView tvProduct;
    private BatteryView dpv;
    private TextView tvPower;
    private ImageView iv3;
    private ImageView ivLoading;
    private ProgressBar pbProgress;
    private ImageView ivFaultRepair;
    private LinearLayout llFault;
    private TextView tvFault;
    private Animation rotateAnimation;
    private ImageView ivMaintain;
    private ImageView ivCommonMaintain;
    private LinearLayout viewConnect;
    private LinearLayout viewBleClose;
    private LinearLayout viewLoading;
    private LinearLayout viewConnecting;
    private LinearLayout viewNotConnect;
    private LinearLayout viewUpdate;
    private LinearLayout viewConnected;
    private LinearLayout viewUpload;
    private LinearLayout viewLock;
    private LinearLayout viewBattery;
    /**
     * Holds the merged view state; loadDevState overwrites the BLE, product, MAC, update, status
     * and power fields on each call, while the event handlers set the rest.
     */
    private DeviceModel deviceModel = new DeviceModel();
    /**
     * Key used for every database lookup; it must be set before the fragment first becomes
     * visible, or no record will match it.
     */
    private String mac;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fm_dev_switch, container, false);
        initView(view);
        return view;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // One rotation animation is shared by the connecting icon and the loading icon;
        // hideAllView clears both before each redraw, so only the visible panel's icon spins.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        loadDevState();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
                if (deviceInformationEntity == null) return;
                // The update-status 2 branch opens settings in mode 0 without checking the
                // connected flag.
                if (deviceInformationEntity.getDeviceUpdate() == 2) {
                    IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                    return;
                }
                if (deviceInformationEntity.getIsConnectDev()) {
                    IntentUtils.intoDeviceSetting(getContext(), 0, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                } else {
                    // Mode 2 is used only when this device is not flagged as the connected one and
                    // update status is not 2.
                    IntentUtils.intoDeviceSetting(getContext(), 2, deviceInformationEntity.getProductNo(), deviceInformationEntity.getMacAddress());
                }
            }
        });
        viewConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
                if (deviceInformationEntity == null) return;
                List<DeviceInformationEntity> deviceInformationEntities = DbUtils.deviceInfoList(getUserId());
                // Every device of the user is unflagged first, so after the next step exactly this
                // device has isConnectDev set.
                for (DeviceInformationEntity de : deviceInformationEntities) {
                    de.setIsConnectDev(false);
                    DbUtils.updateDevice(de);
                }

                deviceInformationEntity.setIsConnectDev(true);
                DbUtils.updateDevice(deviceInformationEntity);

                // Status 0 plus the posted DevStatusChangeEvent reaches this fragment's own
                // subscriber too, which clears the stale fault and maintenance state and redraws
                // as connecting.
                DeviceController.getInstance().setDeviceStatus(0);
                EventBus.getDefault().post(new DevStatusChangeEvent());
                DeviceController.getInstance().clearLongNoConnectTask();
                changeDevice();

                EventBus.getDefault().post(new DeviceOpChangeEvent(2, deviceInformationEntity.getMacAddress()));
            }
        });

        // The guard avoids registering twice, since EventBus throws when an already registered
        // subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faultEvent(FaultReportEvent event) {
        // Fault reports are dropped while no device is current, so no fault text is stored for a
        // disconnected card.
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            return;
        }
        if (event != null) {
            deviceModel.setFault(event.getContent());
        }
        loadDevState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void maintainTipEvent(MaintainTipEvent event) {
        if (event != null) {
            deviceModel.setMaintainState(event.getMaintainState());
            deviceModel.setWholeMaintain(event.getWholeMaintain());
            deviceModel.setCommonMaintain(event.getCommonMaintain());
        }
        loadDevState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faultRepairEvent(FaultRepairEvent event) {
        if (event != null) {
            deviceModel.setRepair(event.isShow());
        }
        loadDevState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileUploadFailEvent(FileUploadFailEvent event) {
        // Resetting progress to 0 makes the next redraw of a connected device show the plain
        // connected panel instead of the upload panel.
        deviceModel.setProgress(0);
        loadDevState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devPowerChangeEvent(DevPowerChangeEvent event) {
        loadDevState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // On falling back to status 0, old maintenance and fault data are cleared so they don't
        // reappear on reconnect until new events restore them.
        if (DeviceController.getInstance().getDeviceStatus() == 0) {
            deviceModel.setMaintainState(0);
            deviceModel.setFault("");
        }

        loadDevState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataProgressEvent(DataProgressEvent event) {
        if (event == null) return;
        dataUploaded(event.getTotal(), event.getCurrent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadAllFitOkEvent(UploadAllFitOkEvent event) {
        loadDevState();
    }

    /**
     * Converts a count pair into a 0 to 100 percentage. For example, total 200 and current 50 give
     * 25. Total 200 and current 1 give 0, which is raised to 1 so the upload bar still shows.
     * Current at or above total, including 0 of 0, gives 100.
     */
    private void dataUploaded(int total, int current) {
        if (current >= total) {
            deviceModel.setProgress(100);
        } else {
            int progress = total != 0 ? current * 100 / total : 0;
            progress = progress == 0 ? 1 : progress;
            // The global flag is set here but never cleared in this class; bindData reads it to
            // show the upload panel rather than the connected panel at 100 percent.
            Constant.isFileUploading = true;
            deviceModel.setProgress(progress);
        }
        loadDevState();
    }

    private void loadDevState() {
        DeviceInformationEntity deviceInformationEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
        // Without a stored record nothing is redrawn, so the card keeps whatever it last showed.
        if (deviceInformationEntity == null) return;
        deviceModel.setBleStatus(BleUtils.isBlueEnable());
        deviceModel.setProductNo(deviceInformationEntity.getProductNo());
        deviceModel.setMac(deviceInformationEntity.getMacAddress());
        deviceModel.setUpdateStatus(deviceInformationEntity.getDeviceUpdate());
        // Status -1, which bindData turns into the connect button, is used when no device is
        // current or when this card's device is not the flagged one; only the flagged device shows
        // the controller's live status.
        if (DeviceController.getInstance().getCurrentDevice() == null) {
            deviceModel.setDeviceStatus(-1);
        } else {
            if (deviceInformationEntity.getIsConnectDev()) {
                deviceModel.setDeviceStatus(DeviceController.getInstance().getDeviceStatus());
            } else {
                deviceModel.setDeviceStatus(-1);
            }
        }
        // Power comes from the shared view model, not from the database record, so every card
        // shows the current device's battery value.
        deviceModel.setPower(deviceViewModel.getCurrentPower());
        bindData();
    }

    private void initView(View view) {
        ivProductHome = view.findViewById(R.id.iv_product_home);
        tvProduct = view.findViewById(R.id.tv_product);
        dpv = view.findViewById(R.id.dpv);
        tvPower = view.findViewById(R.id.tv_power);
        iv3 = view.findViewById(R.id.iv_3);
        ivLoading = view.findViewById(R.id.iv_loading);
        pbProgress = view.findViewById(R.id.pb_progress);
        ivFaultRepair = view.findViewById(R.id.iv_fault_repair);
        llFault = view.findViewById(R.id.ll_fault);
        tvFault = view.findViewById(R.id.tv_fault);
        ivMaintain = view.findViewById(R.id.iv_maintain);
        ivCommonMaintain = view.findViewById(R.id.iv_common_maintain);
        viewConnect = view.findViewById(R.id.view_connect);
        viewBleClose = view.findViewById(R.id.view_ble_close);
        viewConnecting = view.findViewById(R.id.view_connecting);
        viewNotConnect = view.findViewById(R.id.view_not_connect);
        viewLoading = view.findViewById(R.id.view_loading);
        viewConnected = view.findViewById(R.id.view_connected);
        viewUpload = view.findViewById(R.id.view_upload);
        viewUpdate = view.findViewById(R.id.view_update);
        viewLock = view.findViewById(R.id.view_lock);
        viewBattery = view.findViewById(R.id.view_battery);
    }

    /**
     * Panels have a fixed priority. Bluetooth being off comes first, then update status 2, then
     * the device status. Each branch returns or ends after choosing, so only one main panel is
     * visible at a time.
     */
    private void bindData() {
        if (deviceModel == null) {
            ivProductHome.setImageDrawable(null);
            ivProductHome.setVisibility(View.INVISIBLE);
            tvProduct.setVisibility(View.INVISIBLE);
            hideAllView();
            return;
        }
        String productNo = deviceModel.getProductNo();

        // An empty product number hides the product icon and name along with every status panel.
        if (TextUtils.isEmpty(productNo)) {
            ivProductHome.setImageDrawable(null);
            ivProductHome.setVisibility(View.INVISIBLE);
            tvProduct.setVisibility(View.INVISIBLE);
            hideAllView();
        } else {
            ivProductHome.setVisibility(View.VISIBLE);
            tvProduct.setVisibility(View.VISIBLE);
            // The product number must parse as an int and have an entry in the sparse array, or
            // these lookups throw.
            ivProductHome.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
            tvProduct.setText(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName());
            hideAllView();
            if (!deviceModel.isBleStatus()) {
                viewBleClose.setVisibility(View.VISIBLE);
                return;
            }
            if (deviceModel.getUpdateStatus() == 2) {
                viewUpdate.setVisibility(View.VISIBLE);
                return;
            }
            int deviceStatus = deviceModel.getDeviceStatus();
            // Status 3 shows the battery plus the lock panel, without fault, maintenance or upload
            // indicators.
            if (deviceStatus == 3) {
                viewBattery.setVisibility(View.VISIBLE);
                // Power values of 110 or more hide the percentage text, though the raw value still
                // goes to the battery view below.
                if (deviceModel.getPower() >= 110) {
                    tvPower.setVisibility(View.GONE);
                } else {
                    tvPower.setVisibility(View.VISIBLE);
                }
                String power = deviceModel.getPower() + context.getString(R.string.percent);
                tvPower.setText(power);
                // L2, L2 Plus and S2 products draw the battery in their own style; all others use
                // the default style.
                if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {
                    dpv.setL2Style(true);
                } else {
                    dpv.setL2Style(false);
                }
                dpv.setPower(deviceModel.getPower());
                viewLock.setVisibility(View.VISIBLE);
            } else if (deviceStatus == 2) {
                viewBattery.setVisibility(View.VISIBLE);
                if (deviceModel.getPower() >= 110) {
                    tvPower.setVisibility(View.GONE);
                } else {
                    tvPower.setVisibility(View.VISIBLE);
                }
                String power = deviceModel.getPower() + context.getString(R.string.percent);
                tvPower.setText(power);
                if (DeviceHelper.isL2Device(productNo) || DeviceHelper.isL2PlusDevice(productNo) || DeviceHelper.isS2Device(productNo)) {
                    dpv.setL2Style(true);
                } else {
                    dpv.setL2Style(false);
                }
                dpv.setPower(deviceModel.getPower());
                if (!TextUtils.isEmpty(deviceModel.getFault())) {
                    llFault.setVisibility(View.VISIBLE);
                    tvFault.setText(deviceModel.getFault());
                }
                if (deviceModel.isRepair()) {
                    ivFaultRepair.setVisibility(View.VISIBLE);
                }
                if (deviceModel.getMaintainState() == 1) {
                    // Whole maintenance wins over common maintenance. If neither flag is 1 while
                    // maintenance state is 1, both icons stay hidden from hideAllView.
                    if (deviceModel.getWholeMaintain() == 1) {
                        ivMaintain.setVisibility(View.VISIBLE);
                        ivCommonMaintain.setVisibility(View.GONE);
                    } else {
                        if (deviceModel.getCommonMaintain() == 1) {
                            ivMaintain.setVisibility(View.GONE);
                            ivCommonMaintain.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ivMaintain.setVisibility(View.GONE);
                    ivCommonMaintain.setVisibility(View.GONE);
                }
                // At 100 percent the upload panel stays only while the global uploading flag is
                // set. From 1 to 99 the bar shows the value. At 0 the plain connected panel
                // appears.
                if (deviceModel.getProgress() >= 100) {
                    pbProgress.setVisibility(View.GONE);
                    if (Constant.isFileUploading) {
                        viewUpload.setVisibility(View.VISIBLE);
                    } else
                        viewConnected.setVisibility(View.VISIBLE);
                } else if (deviceModel.getProgress() > 0) {
                    viewUpload.setVisibility(View.VISIBLE);
                    pbProgress.setVisibility(View.VISIBLE);
                    pbProgress.setProgress(deviceModel.getProgress());
                } else {
                    viewConnected.setVisibility(View.VISIBLE);
                }

            } else if (deviceStatus == 0) {
                // Status 0 splits on the controller's long-disconnect flag: a static not-connected
                // panel, or the connecting panel with its icon spinning.
                if (DeviceController.getInstance().isIsLongNotConnect()) {
                    viewNotConnect.setVisibility(View.VISIBLE);
                } else {
                    iv3.startAnimation(rotateAnimation);
                    viewConnecting.setVisibility(View.VISIBLE);
                }
            } else if (deviceStatus == 5) {
                // Status 5 shows the loading panel with its spinner. Status values other than 0,
                // 2, 3, 5 and -1 leave only the product icon and name visible.
                viewLoading.setVisibility(View.VISIBLE);
                ivLoading.startAnimation(rotateAnimation);
            } else if (deviceStatus == -1) {
                viewConnect.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Resets every status panel and both spinning icons so that bindData can show exactly one
     * state.
     */
    private void hideAllView() {
        // Any exception, such as one from a view reference that is still null, is printed and
        // swallowed.
        try {
            viewBleClose.setVisibility(View.GONE);
            iv3.clearAnimation();
            viewConnecting.setVisibility(View.GONE);
            viewNotConnect.setVisibility(View.GONE);
            viewConnected.setVisibility(View.GONE);
            tvPower.setVisibility(View.GONE);
            // The battery area is made INVISIBLE rather than GONE, so it keeps its layout space
            // while hidden.
            viewBattery.setVisibility(View.INVISIBLE);
            viewLock.setVisibility(View.GONE);
            ivFaultRepair.setVisibility(View.GONE);
            llFault.setVisibility(View.GONE);
            ivMaintain.setVisibility(View.GONE);
            ivCommonMaintain.setVisibility(View.GONE);

            viewLoading.setVisibility(View.GONE);
            ivLoading.clearAnimation();
            viewConnect.setVisibility(View.GONE);
            viewUpload.setVisibility(View.GONE);
            viewUpdate.setVisibility(View.GONE);

            pbProgress.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns null until onCreateView has run initView.
     */
    public LinearLayout getLlFault() {
        return llFault;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the connecting spinner and unregisters so that no EventBus event redraws views
        // that have been destroyed.
        iv3.clearAnimation();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
