/*
 * Shows a saved device that needs reconnecting and lets the user reconnect to it, open connection
 * help, or delete it. The product number and MAC come from the fragment arguments once the
 * fragment first becomes visible. The product number picks the device images and name from
 * Constant.deviceInfoSparseArray, and the MAC finds the device's database row for the current
 * user. Reconnecting marks that row as the connected device, resets DeviceController, and hands
 * off to the host DeviceSettingActivity. The fragment can only be attached to a
 * DeviceSettingActivity.
 */
package com.belrerio.mema.ui.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.DeviceSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.utils.Constant;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NeedReConnectFragment extends BaseFragment {
    private RelativeLayout rlTop;
    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private LinearLayout llConnecting;
    private TextView tvConnecting;
    private TextView tvDeleteDevice;
    private TextView tvConnectHelp;
    private TextView tvReconnect;

    private String productNo;
    private String mac;
    /**
     * Built on the first delete tap and reused on later taps, so its message keeps the product
     * name from that first build.
     */
    private AskDialog askDialog;
    /**
     * Set in onAttach by casting the context, so attaching to any other activity throws
     * ClassCastException.
     */
    private DeviceSettingActivity deviceSettingActivity;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        deviceSettingActivity = (DeviceSettingActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_need_reconnect, container, false);
        initView(view);
        return view;
    }

    /**
     * Arguments are read and listeners wired here rather than in onCreateView, so this runs once
     * per instance. The views already exist because initView ran in onCreateView.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
            mac = getArguments().getString("mac");
        }

        tvDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDeviceDialog();
            }
        });

        tvConnectHelp.setOnClickListener(v -> {
            if (isFastClick()) return;
            showConnectHelp();
        });

        // The product number arrives as a string and is parsed to an int key. When it is missing
        // or empty, the layout's default images stay.
        if (!TextUtils.isEmpty(productNo)) {
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
            ivBottomBg.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevHalfRes());
        }

        tvReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless this MAC is saved for the current user.
                DeviceInformationEntity deviceInfo = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
                if (deviceInfo != null) {
                    // 修改关联设备
                    List<DeviceInformationEntity> deviceInfos = DbUtils.deviceInfoList(getUserId());
                    // Every saved device is cleared first, so the chosen device ends up as the
                    // only row marked connected.
                    for (DeviceInformationEntity deviceInformation : deviceInfos) {
                        deviceInformation.setIsConnectDev(false);
                        DbUtils.updateDevice(deviceInformation);
                    }

                    deviceInfo.setIsConnectDev(true);
                    DbUtils.updateDevice(deviceInfo);

                    // The controller status is set to 0 and subscribers are notified before the
                    // long-no-connect task is cleared and the activity is asked to reconnect.
                    DeviceController.getInstance().setDeviceStatus(0);
                    EventBus.getDefault().post(new DevStatusChangeEvent());
                    DeviceController.getInstance().clearLongNoConnectTask();
                    changeDevice();
                    deviceSettingActivity.reConnect();
                    // Posts operation code 2 with the reconnected device's MAC.
                    EventBus.getDefault().post(new DeviceOpChangeEvent(2, deviceInfo.getMacAddress()));
                }
            }
        });
    }

    /**
     * 显示删除设备对话框
     */
    private void showDeleteDeviceDialog() {
        // The name is looked up on every call but only used when the dialog is first built.
        String productName = getResString(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName());
        if (askDialog == null) {
            askDialog = new AskDialog(context, getResString(R.string.delete_device), getResString(R.string.whether_delete_device) + productName);
            askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
                @Override
                public void clickConfirm() {
                    // Confirm removes the current user's row for this MAC and then calls finish().
                    DbUtils.deleteDevice(getUserId(), mac);
                    finish();
                }

                @Override
                public void clickCancel() {

                }
            });
            askDialog.changConfirmAndCancel();
        }
        askDialog.show();
    }

    private void initView(View v) {
        rlTop = v.findViewById(R.id.rl_top);
        ivDevice = v.findViewById(R.id.iv_device);
        ivBottomBg = v.findViewById(R.id.iv_bottom_bg);
        llConnecting = v.findViewById(R.id.ll_connecting);
        tvConnecting = v.findViewById(R.id.tv_connecting);
        tvDeleteDevice = v.findViewById(R.id.tv_delete_device);
        tvConnectHelp = v.findViewById(R.id.tv_connect_help);
        tvReconnect = v.findViewById(R.id.tv_reconnect);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // askDialog is still null if delete was never tapped, and it is handed to
        // closeDialogSafety when the view is torn down.
        closeDialogSafety(askDialog);
    }
}
