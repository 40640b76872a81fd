/*
 * Offers to resume an OTA upgrade for the device whose MAC and product number arrive in the
 * arguments. A tap on the continue area runs upgradeDialog(). It needs a current device in
 * DeviceController, shows a tip dialog instead when the phone battery is at or below 20 percent,
 * and otherwise marks only this device as connected in the database. It then sets the controller
 * status to 0 and posts the events that refresh status, switch device and start OTA. The last tip
 * dialog is kept so onDestroyView can close it.
 */
package com.belrerio.mema.ui.device;

import android.content.Context;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.dialog.DeviceUpgradeTipDialog;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.StartOtaEvent;
import com.belrerio.mema.utils.Constant;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @des 继续OTA升级
 */
public class ContinueUpgradeFragment extends BaseFragment {

    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private String productNo;
    private View viewContinueBg;
    private TextView tvContinue;
    private DeviceUpgradeTipDialog deviceUpgradeTipDialog;
    private String mac;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_continue_upgrade, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
            mac = getArguments().getString("mac");
        }

        //设备图片
        if (!TextUtils.isEmpty(productNo)) {
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
            ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());
        }

        //继续升级
        viewContinueBg.setOnClickListener(v -> upgradeDialog());
        // setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is
        // switched back on right after the underline is set.
        tvContinue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvContinue.getPaint().setAntiAlias(true);
    }

    private void upgradeDialog() {
        // Nothing happens when the controller has no current device.
        if (DeviceController.getInstance().getCurrentDevice() != null) {
            // If the battery service is unavailable the check is skipped and the upgrade
            // continues.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                // Capacity is the remaining charge in percent: 20 stops here with the low-battery
                // tip, 21 continues.
                int batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (batteryPercentage <= 20) {
                    String string = getResString(R.string.low_batter_phone_tips);
                    // Each low tap creates a new dialog in the field, and onDestroyView closes the
                    // last one.
                    deviceUpgradeTipDialog = new DeviceUpgradeTipDialog(context, string);
                    deviceUpgradeTipDialog.show();
                    return;
                }
            }
            // Every stored device of this user loses the connected flag first, so after the lookup
            // below only the record for mac carries it.
            List<DeviceInformationEntity> deviceInfoEntityList = DbUtils.deviceInfoList(getUserId());
            for (DeviceInformationEntity deviceInfoEntity : deviceInfoEntityList) {
                deviceInfoEntity.setIsConnectDev(false);
                DbUtils.updateDevice(deviceInfoEntity);
            }
            DeviceInformationEntity deviceInfoEntity = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
            // When no record matches mac, all flags stay cleared and no events are posted.
            if (deviceInfoEntity != null) {
                deviceInfoEntity.setIsConnectDev(true);
                DbUtils.updateDevice(deviceInfoEntity);
                // The status is set to 0 before DevStatusChangeEvent is posted, so subscribers
                // such as ConnectingFragment read 0 when they render; then come the device switch,
                // operation change code 2 with this MAC, and StartOtaEvent last.
                DeviceController.getInstance().setDeviceStatus(0);
                EventBus.getDefault().post(new DevStatusChangeEvent());
                changeDevice();
                EventBus.getDefault().post(new DeviceOpChangeEvent(2, deviceInfoEntity.getMacAddress()));
                EventBus.getDefault().post(new StartOtaEvent());
            }
        }
    }

    private void initView(View view) {
        ivDevice = view.findViewById(R.id.iv_device);
        ivBottomBg = view.findViewById(R.id.iv_bottom_bg);
        viewContinueBg = view.findViewById(R.id.view_continue_bg);
        tvContinue = view.findViewById(R.id.tv_continue);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands the last low-battery dialog, possibly null, to closeDialogSafety when the view is
        // torn down.
        closeDialogSafety(deviceUpgradeTipDialog);
    }
}
