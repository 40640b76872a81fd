/*
 * Drives an over-the-air firmware upgrade for an LED device. When the fragment becomes visible and
 * no upgrade is running, it looks up the stored device record and downloads the firmware from its
 * OTA URL. It then puts the device into update mode and reconnects it. Download progress, and
 * later LedFileSendEvent messages from EventBus, feed the same DeviceUpgradeView. The static flag
 * Constant.isUpdating is shared state: it blocks a second start and gates progress updates, and
 * otaFail clears it. One Handler holds both the 60-second timeout and the 2-second reconnect
 * delay, and all its callbacks are cleared when the view is destroyed.
 */
package com.belrerio.mema.ui.led;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.DeviceUpgradeView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.eventbus.LedFileSendEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedUpgradeFragment extends BaseFragment {

    private static final String TAG = "B1UpgradeFragment";

    private ImageView ivBleStatus;
    private RelativeLayout rlTop;
    private TextView tvBleStatus;
    private ImageView ivDevice;
    private ImageView ivBottomBg;
    private TextView tvTest;
    private TextView tvStatus;
    private ImageView ivStatus;
    private DeviceUpgradeView duv;
    /**
     * Set by the fragment's owner; productNo is read in onCreateView, so setProductNo must be
     * called before the view is created.
     */
    private String mac;
    private String productNo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (DeviceHelper.isB2Device(productNo)) {
            view = inflater.inflate(R.layout.fm_b2_upgrade, container, false);
        } else {
            view = inflater.inflate(R.layout.fm_b1_upgrade, container, false);
        }
        initView(view);
        return view;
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
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // first-visible calls from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            Log.e(TAG, "Constant.isUpdating==" + Constant.isUpdating);
            keepScreenOn(true);
            // Starts only when no upgrade is in progress, so coming back to this page during a
            // download or transfer does not restart it.
            if (!Constant.isUpdating) {
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
                if (ledSensorEntity != null) {
                    logMsg("b1SensorEntity.getOtaUrl()==" + ledSensorEntity.getOtaUrl());
                    if (ledSensorEntity.getOtaUrl() != null) {
                        // The flag is raised before the download begins, so a later visibility
                        // change skips this block while the download runs.
                        Constant.isUpdating = true;
                        tvBleStatus.setText(getResString(R.string.downloading));
                        duv.setMax(100);
                        duv.updateProgress(0);
                        ivBleStatus.setImageResource(R.drawable.icon_downloading);
                        downOta(ledSensorEntity.getOtaUrl());
                    }
                }
            }
        }
    }

    private void downOta(String url) {
        // Always the same file name, so each download overwrites the previous firmware file.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + "Led.bin";
        RetrofitUtils.downloadUrl(url).execute(filePath, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File response) {
                Log.e(TAG, "downLoadGDFirmware onSuccess");
                // If otaFail cleared the flag while the download was running, the finished file is
                // ignored and no device update starts.
                if (Constant.isUpdating) {
                    duv.setMax(100);
                    duv.updateProgress(0);
                    startUpdateDevice();
                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                otaFail();
            }

            @Override
            public void onProgress(long progress, long total) {
                if (duv != null && Constant.isUpdating) {
                    duv.setMax(100);
                    // The bar is shown as a percentage, for example 512 of 2048 bytes gives 0.25 *
                    // 100 = 25.
                    duv.updateProgress((int) ((float) progress / total * 100));
                }
            }
        });
    }

    private void otaFail() {
        // Drops the pending timeout and the delayed reconnect, so neither can run again after a
        // failure.
        handler.removeCallbacksAndMessages(null);
        showToast(getResString(R.string.file_failed));
        Constant.isUpdating = false;
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
        if (ledSensorEntity != null) {
            // Stores update state 2 on the device record and saves it through DbUtils.
            ledSensorEntity.setDeviceUpdate(2);
            DbUtils.updateLedDev(ledSensorEntity);
        }
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler handler = new Handler();
    // Fails the upgrade when no file transfer progress arrives in time
    private final Runnable connectOutRunnable = new Runnable() {
        @Override
        public void run() {
            otaFail();
        }
    };

    private void startUpdateDevice() {
        // Clears any earlier timeout or reconnect before arming a fresh 60-second timeout.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(connectOutRunnable, 60000);
        tvBleStatus.setText(getResString(R.string.equipment_upgrading));
        ivBleStatus.setImageResource(R.drawable.icon_upgrading);
        duv.setMax(100);
        duv.updateProgress(0);
        WorkUtils.insertUpgradeWork(mac, getUserId(), getSession());
        // The order is: enter update mode, delete the device, reconnect after 2000 ms, and
        // meanwhile scan for 10 seconds.
        LedController.enterUpdateMode(mac);
        LedController.delDev(mac);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LedController.connectDev(mac, productNo);
            }
        }, 2000);
        DeviceController.getInstance().scanDevice(10 * 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent event) {
        // Any transfer event cancels the timeout, and no new timeout is armed afterwards, so a
        // stall after the first event is not caught here.
        handler.removeCallbacks(connectOutRunnable);
        if (event != null && Constant.isUpdating && duv != null) {
            // From here on, the bar's maximum and position come straight from the event instead of
            // from a 0–100 percentage.
            duv.setMax(event.getTotal());
            duv.updateProgress(event.getCur());
        }
    }

    private void initView(View view) {
        rlTop = view.findViewById(R.id.rl_top);
        ivDevice = view.findViewById(R.id.iv_device);
        ivBottomBg = view.findViewById(R.id.iv_bottom_bg);
        tvTest = view.findViewById(R.id.tv_test);
        duv = view.findViewById(R.id.duv);
        ivBleStatus = view.findViewById(R.id.iv_ble_status);
        tvBleStatus = view.findViewById(R.id.tv_ble_status);
        ivStatus = view.findViewById(R.id.iv_status);
        tvStatus = view.findViewById(R.id.tv_status);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending callbacks, so otaFail and connectDev do not run against a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
