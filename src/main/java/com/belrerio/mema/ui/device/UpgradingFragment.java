/*
 * Downloads the firmware for the device given by the "mac" and "productNo" arguments, then starts
 * the device-side upgrade through DeviceController, with both the download and the file transfer
 * driving one progress view. The global Constant.isUpdating flag is set when a download starts, so
 * becoming visible again does not start a second run. Download callbacks and EventBus transfer
 * events are ignored once otaFail has cleared that flag. A handler watchdog fails the run if no
 * transfer progress arrives within 60 seconds of starting the device update.
 */
package com.belrerio.mema.ui.device;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.DeviceUpgradeView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.eventbus.FileSendFailEvent;
import com.belrerio.mema.eventbus.FileSendProgressEvent;
import com.belrerio.mema.eventbus.OtaFailEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.WorkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * @des 码表固件升级：下载固件，让设备进入升级模式，显示进度
 */
public class UpgradingFragment extends BaseFragment {
    private ImageView ivDevice;
    private DeviceUpgradeView duv;
    private TextView tvStatus;
    private TextView tvProgress;
    /** The last percent reported, kept while the view does not exist yet. */
    private int percent;
    private String mac;
    private String productNo;

    /**
     * Bound to the looper of the thread that builds the fragment, so posted failures run there,
     * and onDestroyView clears everything still queued.
     */
    private final Handler handler = new Handler();
    // Fails the upgrade when no transfer progress arrives in time
    private final Runnable failRunnable = this::otaFail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_upgrading, container, false);
        ivDevice = view.findViewById(R.id.iv_device);
        duv = view.findViewById(R.id.duv);
        tvStatus = view.findViewById(R.id.tv_status);
        tvProgress = view.findViewById(R.id.tv_progress);
        // Every value passed to the view is a percent, so the maximum is 100.
        duv.setMax(100);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Without arguments, mac and productNo stay null and the device image is left as the
        // layout has it.
        if (getArguments() != null) {
            mac = getArguments().getString("mac");
            productNo = getArguments().getString("productNo");
        }
        if (!TextUtils.isEmpty(productNo)) {
            // productNo must be decimal text whose number is a key in deviceInfoSparseArray, since
            // Integer.parseInt throws on anything else.
            ivDevice.setImageResource(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes());
        }
        // Redraws a percent that showProgress stored while the views did not exist yet.
        showProgress(percent);
        // The check is there because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Nothing starts while a run is in progress, or when no device record exists for this user
        // and mac.
        if (isVisible && !Constant.isUpdating) {
            DeviceInformationEntity d = DbUtils.queryDeviceInfoUnique(getUserId(), mac);
            if (d != null) {
                Constant.isUpdating = true;
                tvStatus.setText(R.string.downloading);
                showProgress(0);
                // The names are those the device side reads from the external files dir
                if (DeviceHelper.isAboveL1Device(productNo)) {
                    download(d.getOtaUrl(), binName(), this::startUpdateDevice);
                } else if (DeviceHelper.isNewDevice(productNo)) {
                    // Two files are fetched one after the other, and the update starts only after
                    // ble.bin has also succeeded, so a failure in either download fails the whole
                    // run.
                    download(d.getGdUrl(), "gd.bin", () -> download(d.getBleUrl(), "ble.bin", this::startUpdateDevice));
                } else {
                    download(d.getOtaUrl(), "ota.zip", this::startUpdateDevice);
                }
            }
        }
    }

    /**
     * The first check that matches decides the name, so the order matters for any productNo that
     * more than one check accepts, and "L2.bin" is the fallback.
     */
    private String binName() {
        if (DeviceHelper.isS2Device(productNo)) return "S2.bin";
        if (DeviceHelper.isS1Device(productNo)) return "S1.bin";
        if (DeviceHelper.isL4Device(productNo)) return "L4.bin";
        if (DeviceHelper.isM22Device(productNo)) return "M22.bin";
        if (DeviceHelper.isL3Device(productNo)) return "L3.bin";
        return "L2.bin";
    }

    private void download(String url, String name, Runnable next) {
        // An empty URL fails the run through the handler, so otaFail runs after download has
        // returned rather than inside it.
        if (TextUtils.isEmpty(url)) {
            handler.post(failRunnable);
            return;
        }
        RetrofitUtils.downloadUrl(url).execute(FileUtil.getExternalFilesDir() + File.separator + name, new FileDownloadCallback<File>() {
            @Override
            public void onSuccess(File response) {
                // A download that finishes after otaFail has cleared the flag does not go on to
                // the next step.
                if (Constant.isUpdating) {
                    next.run();
                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                otaFail();
            }

            @Override
            public void onProgress(long progress, long total) {
                if (Constant.isUpdating && total > 0) {
                    // The product is computed in long before the cast, e.g. 512000 of 1024000
                    // bytes gives 50.
                    showProgress((int) (progress * 100 / total));
                }
            }
        });
    }

    private void startUpdateDevice() {
        // Removes anything still queued, then arms the watchdog. upgradeProgress removes the
        // watchdog without arming it again, so it only covers the wait for the first progress
        // report.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(failRunnable, 60000);
        tvStatus.setText(R.string.equipment_upgrading);
        showProgress(0);
        if (DeviceHelper.isNewDevice(productNo)) {
            // State 2 makes the controller reconnect to the device in its upgrade mode
            DeviceController.getInstance().setUpdateState(2);
            WorkUtils.insertUpgradeWork(mac, getUserId(), getSession());
            DeviceController.getInstance().enterUpdateMode();
        } else if (DeviceController.getInstance().getDeviceUpdateState() == 2) {
            // DFU already started once: the device waits in DFU mode
            DeviceController.getInstance().otaUpgrade();
        } else {
            // Other devices that are not yet in DFU mode are first asked to enter OTA mode.
            DeviceController.getInstance().enterOtaMode();
        }
    }

    /**
     * Clearing the flag lets the next visibility start a fresh run and makes later callbacks of
     * this run no-ops. The posted OtaFailEvent tells other subscribers about the failure.
     */
    private void otaFail() {
        handler.removeCallbacksAndMessages(null);
        showToast(getResString(R.string.file_failed));
        Constant.isUpdating = false;
        EventBus.getDefault().post(new OtaFailEvent());
    }

    /**
     * DFU progress in percent; it may arrive before the page is shown.
     */
    public void upgradeProgress(int percent) {
        handler.removeCallbacks(failRunnable);
        showProgress(percent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileSendProgressEvent(FileSendProgressEvent event) {
        if (Constant.isUpdating && event.getTotal() > 0) {
            // cur is widened to long before multiplying, e.g. 300 of 1200 gives 25, and a large
            // cur cannot overflow int when multiplied by 100.
            upgradeProgress((int) ((long) event.getCur() * 100 / event.getTotal()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fileSendFailEvent(FileSendFailEvent event) {
        // Fail events that arrive outside a running update are ignored.
        if (Constant.isUpdating) {
            otaFail();
        }
    }

    private void showProgress(int percent) {
        // The percent is stored even without views so it can be shown once onFragmentFirstVisible
        // runs.
        this.percent = percent;
        if (duv != null) {
            duv.updateProgress(percent);
            tvProgress.setText(percent + "%");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the queued callbacks keeps otaFail from running after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
