/*
 * Shows the screen for an LED device whose firmware upgrade can be resumed, and starts that
 * upgrade when the continue area is tapped. The host sets productNo and mac first. productNo picks
 * the B2 or B1 layout in onCreateView, and initView binds the views. The first-visible hook then
 * wires the click, styles the link text and registers for UpdateLedEvent. A tap passes the
 * Bluetooth and phone battery checks, rewrites the stored device rows so this mac is the one to
 * connect with its update flag set, and posts a DeviceOpChangeEvent carrying that mac.
 */
package com.belrerio.mema.ui.led;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.DeviceUpgradeView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.DeviceUpgradeTipDialog;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.utils.BleUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedContinueUpgradeFragment extends BaseFragment {

    private RelativeLayout sl;
    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private Group upgrading;
    private DeviceUpgradeView duv;
    private ImageView ivBleStatus;
    private TextView tvBleStatus;
    private ImageView ivStatus;
    private TextView tvStatus;
    private View viewContinueBg;
    private ImageView ivContinue;
    private TextView tvContinue;
    private TextView tvContinueTip;

    /**
     * Both are set by the host through the setters. productNo must be in place before onCreateView
     * because it selects the layout, and mac picks the stored device row that upgradeDialog
     * switches to.
     */
    private String productNo;
    private String mac;

    /**
     * The dialogs are kept in fields so onDestroyView can close whichever one is still open; each
     * stays null until it is first built.
     */
    private CommonTipDialog commonTipDialog;

    private DeviceUpgradeTipDialog deviceUpgradeTipDialog;


    /**
     * This is registered while the fragment is constructed, because the Activity Result API
     * requires registration before the fragment is created; showBleDialog uses it to start the
     * system Bluetooth enable request.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {

            });


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate;
        if (DeviceHelper.isB2Device(productNo)) {
            inflate = inflater.inflate(R.layout.fm_b2_continue_upgrade, container, false);
        } else {
            inflate = inflater.inflate(R.layout.fm_b1_continue_upgrade, container, false);
        }
        initView(inflate);
        return inflate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        viewContinueBg.setOnClickListener(view -> {
            upgradeDialog();
        });
        // Paint.setFlags replaces the whole flag set, which also clears anti-aliasing, so the next
        // line has to turn anti-aliasing back on.
        tvContinue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvContinue.getPaint().setAntiAlias(true);// 抗锯齿

        updateUi();

        // EventBus throws if the same subscriber registers twice, so this check guards against the
        // hook running again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The checks run in order, and each failure shows a dialog and returns before any stored data
     * changes: Bluetooth off opens the enable prompt, and a low phone battery reading shows the
     * low-battery tip.
     */
    private void upgradeDialog() {
        boolean blueEnable = BleUtils.isBlueEnable();
        if (!blueEnable) {
            showBleDialog();
            return;
        }
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // Property 4 is read as an int. A reading of 20 or below, for example 15, stops here,
            // while 21 lets the upgrade go on; if the battery service is null the check is
            // skipped.
            int battery = batteryManager.getIntProperty(4);
            if (battery <= 20) {
                String tips = getResString(R.string.low_batter_phone_tips);
                deviceUpgradeTipDialog = new DeviceUpgradeTipDialog(context, tips);
                deviceUpgradeTipDialog.show();
                return;
            }
        }
        //切换到此设备并开机升级
        List<LedSensorEntity> ledSensorEntities = DbUtils.queryLedDevByUserIdAndProduct(getUserId(), productNo);
        if (ledSensorEntities != null && ledSensorEntities.size() > 0) {
            for (LedSensorEntity ledSensorEntity : ledSensorEntities) {
                ledSensorEntity.setIsConnectDev(false);
            }
            DbUtils.updateLedDev(ledSensorEntities);
        }
        // The target row is queried after the batch update, so it carries the cleared flag that
        // the next lines overwrite. If no row matches this mac and user, nothing is saved or
        // posted.
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity != null) {
            ledSensorEntity.setDeviceUpdate(1);
            ledSensorEntity.setIsConnectDev(true);
            DbUtils.updateLedDev(ledSensorEntity);

            // The event is posted only after both database writes, so listeners that read the rows
            // see the new flags.
            EventBus.getDefault().post(new DeviceOpChangeEvent(2, ledSensorEntity.getMacAddress()));
        }
    }

    private void updateUi() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateUi();
    }

    /**
     * Confirm dismisses the dialog and then launches the Bluetooth enable request through
     * launcherBle. Any exception from the launch, for example when no activity handles the
     * request, is caught and printed.
     */
    private void showBleDialog() {
        commonTipDialog = new CommonTipDialog(context);
        commonTipDialog.setContent(getResString(R.string.no_access_bluetooth));
        commonTipDialog.setConfirmText(getResString(R.string.set_up));
        commonTipDialog.setCancelText(getResString(R.string.close));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                try {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    launcherBle.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonTipDialog.show();
    }

    private void initView(View inflate) {
        sl = (RelativeLayout) inflate.findViewById(R.id.sl);
        ivDevice = (ImageView) inflate.findViewById(R.id.iv_device);
        ivBottomBg = (ImageView) inflate.findViewById(R.id.iv_bottom_bg);
        upgrading = (Group) inflate.findViewById(R.id.upgrading);
        duv = (DeviceUpgradeView) inflate.findViewById(R.id.duv);
        ivBleStatus = (ImageView) inflate.findViewById(R.id.iv_ble_status);
        tvBleStatus = (TextView) inflate.findViewById(R.id.tv_ble_status);
        ivStatus = (ImageView) inflate.findViewById(R.id.iv_status);
        tvStatus = (TextView) inflate.findViewById(R.id.tv_status);
        viewContinueBg = (View) inflate.findViewById(R.id.view_continue_bg);
        ivContinue = (ImageView) inflate.findViewById(R.id.iv_continue);
        tvContinue = (TextView) inflate.findViewById(R.id.tv_continue);
        tvContinueTip = (TextView) inflate.findViewById(R.id.tv_continue_tip);
    }

    /**
     * Both dialog fields are passed to closeDialogSafety. Unregistering pairs with the register in
     * onFragmentFirstVisible, so UpdateLedEvent is no longer delivered once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(deviceUpgradeTipDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
