/*
 * Runs a device settings screen that shows one of nine fragments, all built up front, inside one
 * container. Which one depends on the launch "type" extra, whether Bluetooth is on, the stored
 * device record and the controller's status code. initDevice is the single routing point:
 * onCreate, several event-bus subscribers, the DFU progress callbacks and reConnect all lead back
 * into it after updating type or global upgrade flags. Upgrade progress goes from the Nordic DFU
 * listener and bus events through startOta, otaFail and updateComplete. The visibility of the
 * title back view also acts as a lock: while it is hidden, both back paths do nothing.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.dialog.PairDialog;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceUpdateOkEvent;
import com.belrerio.mema.eventbus.OtaFailEvent;
import com.belrerio.mema.eventbus.PairFailEvent;
import com.belrerio.mema.eventbus.PairSuccessEvent;
import com.belrerio.mema.eventbus.SendPairEvent;
import com.belrerio.mema.eventbus.ShowDelDevDialogEvent;
import com.belrerio.mema.eventbus.ShowInputPwDialogEvent;
import com.belrerio.mema.eventbus.StartOtaEvent;
import com.belrerio.mema.ui.device.BleCloseFragment;
import com.belrerio.mema.ui.device.ConnectingFragment;
import com.belrerio.mema.ui.device.ContinueUpgradeFragment;
import com.belrerio.mema.ui.device.DeviceLockFragment;
import com.belrerio.mema.ui.device.MSettingFragment;
import com.belrerio.mema.ui.device.NeedReConnectFragment;
import com.belrerio.mema.ui.device.SettingFragment;
import com.belrerio.mema.ui.device.UpgradeFinishFragment;
import com.belrerio.mema.ui.device.UpgradingFragment;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSettingActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    /**
     * Launch mode from the intent. initDevice treats 1 as upgrading and 2 as a failed upgrade.
     * startOta, otaFail, updateComplete and reConnect rewrite it so that later routing reflects
     * the current phase.
     */
    private int type;
    private String productNo;
    private String mac;
    private AskDialog askDialog;


    private UpgradingFragment mUpgradingFragment;
    private SettingFragment mSettingFragment;
    private MSettingFragment oldMSettingFragment;
    private ConnectingFragment mConnectingFragment;
    private BleCloseFragment mBleCloseFragment;
    private ContinueUpgradeFragment mContinueUpgradeFragment;
    private UpgradeFinishFragment mUpgradeFinishFragment;
    private DeviceLockFragment deviceLockFragment;
    private NeedReConnectFragment needReConnectFragment;

    /**
     * Each fragment switchFragment has added, recorded the first time it is added so later
     * switches can hide all the others. Entries are never removed.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Only updateComplete posts to this handler, a delayed initDevice. The
     * removeCallbacksAndMessages(null) calls elsewhere therefore also cancel that pending
     * re-route.
     */
    private final Handler handler = new Handler();
    private PairDialog pairDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        initView();

        // Defaults to 0 when the extra is absent, which gives normal routing by stored record and
        // status.
        type = getIntent().getIntExtra("type", 0);
        productNo = getIntent().getStringExtra("productNo");
        mac = getIntent().getStringExtra("mac");

        //升级中返回按钮隐藏，不可点击
        ctvTitle.setBackClickListener(v -> {
            if (ctvTitle.getBackView().getVisibility() == View.VISIBLE) {
                delDevice();
            }
        });

        // One Bundle is shared as arguments by all nine fragments, so each reads the same
        // productNo and mac.
        Bundle bundle = new Bundle();
        bundle.putString("productNo", productNo);
        bundle.putString("mac", mac);

        mUpgradingFragment = new UpgradingFragment();
        mSettingFragment = new SettingFragment();
        mConnectingFragment = new ConnectingFragment();
        mBleCloseFragment = new BleCloseFragment();
        mContinueUpgradeFragment = new ContinueUpgradeFragment();
        mUpgradeFinishFragment = new UpgradeFinishFragment();
        deviceLockFragment = new DeviceLockFragment();
        oldMSettingFragment = new MSettingFragment();
        needReConnectFragment = new NeedReConnectFragment();

        mUpgradingFragment.setArguments(bundle);
        mSettingFragment.setArguments(bundle);
        mConnectingFragment.setArguments(bundle);
        mBleCloseFragment.setArguments(bundle);
        mContinueUpgradeFragment.setArguments(bundle);
        mUpgradeFinishFragment.setArguments(bundle);
        deviceLockFragment.setArguments(bundle);
        oldMSettingFragment.setArguments(bundle);
        needReConnectFragment.setArguments(bundle);

        // productNo must parse as an int that is a key in deviceInfoSparseArray. A missing or
        // non-numeric extra throws NumberFormatException, and an unknown key returns null, so
        // getName fails.
        ctvTitle.changeTitle(getResString(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName()));
        // Initial routing runs before the DFU listener and EventBus registration below, so no
        // callback can re-route during the first pass.
        initDevice();

        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Status 3 is the case initDevice sends to the lock fragment. The dialog request is posted
        // only after this activity has registered on the bus.
        if (DeviceController.getInstance().getDeviceStatus() == 3) {
            EventBus.getDefault().post(new ShowInputPwDialogEvent());
        }

        LocationHelper.getInstance().getCurLocation();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
    }


    /**
     * Checks run in this order: Bluetooth off, then type 2, then type 1, then the stored record's
     * upgrade flag, then the controller status. Example: Bluetooth on, type 0, a record with
     * deviceUpdate 1, status 2 and a new device leads to mSettingFragment. With no record for this
     * user and mac, or a status other than 2, 5, 0 or 3, no fragment changes.
     */
    private void initDevice() {
        if (isBlueEnable()) {
            if (type == 2) {
                //设备升级失败处理
                showBack(true);
                switchFragment(needReConnectFragment);
                return;
            }
            if (type == 1) {
                showBack(false);
                //正在升级
                switchFragment(mUpgradingFragment);
                return;
            }

            // Restoring the back control before the lookup matters when nothing is switched, for
            // example after otaFail leaves type 1.
            showBack(true);
            DeviceInformationEntity d = DbUtils.queryDeviceInfoUnique(getUserId_2(), mac);
            if (d != null) {
                if (d.getDeviceUpdate() == 2) {
                    //如果设备处于升级中状态，显示继续升级。
                    switchFragment(mContinueUpgradeFragment);
                } else {
                    // Status 2 is split by isNewDevice between the two settings fragments.
                    if (DeviceController.getInstance().getDeviceStatus() == 2) {
                        if (DeviceController.getInstance().isNewDevice()) {
                            switchFragment(mSettingFragment);
                        } else {
                            switchFragment(oldMSettingFragment);
                        }
                    } else if (DeviceController.getInstance().getDeviceStatus() == 5) {
                        //链接蓝牙成功
                        switchFragment(mConnectingFragment);
                    } else if (DeviceController.getInstance().getDeviceStatus() == 0) {
                        //空闲状态
                        switchFragment(mConnectingFragment);
                        //确认配对框 消失
                        handler.removeCallbacksAndMessages(null);
                        if (pairDialog != null) {
                            if (pairDialog.isShowing()) {
                                pairDialog.dismiss();
                            }
                        }

                    } else if (DeviceController.getInstance().getDeviceStatus() == 3) {
                        //设备已锁
                        switchFragment(deviceLockFragment);
                    }
                }

            }

        } else {
            // The back control stays usable while Bluetooth is off, so the user can always leave
            // this screen.
            showBack(true);
            //蓝牙没有打开
            //确认配对框 消失
            handler.removeCallbacksAndMessages(null);
            if (pairDialog != null) {
                if (pairDialog.isShowing()) {
                    pairDialog.dismiss();
                }
            }
            switchFragment(mBleCloseFragment);
        }
    }


    /**
     * Setting type 1 makes initDevice show the upgrading fragment and hide back, unless Bluetooth
     * is off, which still wins.
     */
    private void startOta() {
        type = 1;
        initDevice();
    }


    /**
     * Clears the global and controller upgrade flags and type, so routing falls through to the
     * record and status path. A record still marked deviceUpdate 2 then leads to the
     * continue-upgrade fragment.
     */
    private void otaFail() {
        type = 0;
        Constant.isUpdating = false;
        DeviceController.getInstance().setOtaFlag(false);
        initDevice();
    }


    /**
     * INVISIBLE keeps the title layout's space. This visibility is also the flag both back
     * handlers test.
     */
    private void showBack(boolean isShow) {
        if (isShow) {
            ctvTitle.getBackView().setVisibility(View.VISIBLE);
        } else {
            ctvTitle.getBackView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For a new device that is not yet paired, cancels pairing, deletes this user's unpaired
     * records and calls changeDevice before closing. Otherwise it only finishes.
     */
    private void delDevice() {
        if (DeviceController.getInstance().isNewDevice()) {
            if (!DeviceController.getInstance().hasPair()) {
                DeviceController.getInstance().sendCancelPairCmd();
                DbUtils.deleteNoPairDevice(getUserId_2());
                changeDevice();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so while the back view is hidden the system back press is
        // swallowed.
        if (ctvTitle.getBackView().getVisibility() == View.VISIBLE) {
            delDevice();
        }

    }


    /**
     * Adds the target once, tagged by class name, then hides every other recorded fragment and
     * shows the target, each in its own state-loss-tolerant commit. executePendingTransactions
     * applies them at once, so the next call's isAdded check sees the add. A null fragment only
     * flushes pending work.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_device_setting, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
                fragmentList.add(fragment);
            }

            for (Fragment f : fragmentList) {
                if (f != fragment) {
                    getSupportFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
                }
            }
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * A new dialog is built on every call and replaces the field, so later dismiss calls reach
     * only the newest one. Cancel deletes unpaired records, tells the device to cancel and closes
     * the screen.
     */
    private void showPairDialog() {
        pairDialog = new PairDialog(this, productNo);
        pairDialog.getTvCancel().setOnClickListener(v -> {
            logMsg("cancel pair");
            pairDialog.dismiss();
            DbUtils.deleteNoPairDevice(getUserId_2());
            DeviceController.getInstance().sendCancelPairCmd();
            finish();
        });
        pairDialog.show();
    }

    /**
     * Reached from both onDfuCompleted and DeviceUpdateOkEvent. The finish fragment stays up about
     * 800 ms; the delayed initDevice then routes normally because type is already 0.
     */
    private void updateComplete() {

        //升级结束
        DeviceController.getInstance().updateComplete();
        WorkUtils.updateGradeWork(mac, getSession(),getUserId_2());
        DeviceController.getInstance().setOtaFlag(false);
        type = 0;
        switchFragment(mUpgradeFinishFragment);
        handler.postDelayed(this::initDevice, 800);
        DeviceController.getInstance().updateAfterConnect();

    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Only the started, progress, completed
     * and error callbacks act.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            //开始升级
            if (DeviceController.getInstance().getDeviceUpdateState() != 2) {
                DeviceController.getInstance().setUpdateState(2);
                WorkUtils.insertUpgradeWork(mac, getUserId_2(), getSession());
            }
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent,
                                      final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Progress goes to the upgrading fragment whichever fragment is currently shown.
            mUpgradingFragment.upgradeProgress(percent);

        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            //OTA完成
            Constant.isUpdating = false;
            updateComplete();
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
        }

        // otaFail resets and re-routes first. Only new devices then get the same reconnect step
        // that updateComplete performs.
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            //升级出错
            otaFail();
            if (DeviceController.getInstance().isNewDevice()) {
                DeviceController.getInstance().updateAfterConnect();
            }
        }

    };


    /**
     * Every subscriber runs on the main thread, so the fragment transactions and dialogs they
     * start happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceUpdateOkEvent(DeviceUpdateOkEvent event) {
        updateComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDelDevDialogEvent(ShowDelDevDialogEvent event) {
        showDeleteDeviceDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendPairEvent(SendPairEvent event) {
        showPairDialog();
    }


    /**
     * Closes the dialog and leaves the screen. Unlike cancel in showPairDialog, it does not delete
     * unpaired records.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pairFailEvent(PairFailEvent event) {
        if (pairDialog != null) {
            if (pairDialog.isShowing()) {
                pairDialog.dismiss();
            }
        }
        finish();
    }


    /**
     * Only closes the dialog and clears pending handler posts; it does not re-route the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pairSuccessEvent(PairSuccessEvent event) {
        //确认配对框 消失
        handler.removeCallbacksAndMessages(null);
        if (pairDialog != null) {
            if (pairDialog.isShowing()) {
                pairDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otaFailEvent(OtaFailEvent event) {
        otaFail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startOtaEvent(StartOtaEvent event) {
        startOta();
    }


    /**
     * Each status change reruns the full routing in initDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        initDevice();
    }


    /**
     * Resetting type to 0 leaves the failed-upgrade screen, which type 2 pins, and lets record and
     * status routing apply.
     */
    public void reConnect() {
        //点击重新连接
        type = 0;
        initDevice();
    }


    /**
     * The dialog is built once and then reused, so the device name in its message is fixed on
     * first use. Confirm disconnects, calls changeDevice only if the delete for this user and mac
     * returned true, and finishes in either case.
     */
    private void showDeleteDeviceDialog() {
        String name = getResString(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName());
        if (askDialog == null) {
            askDialog = new AskDialog(this
                    , getResString(R.string.delete_device)
                    , getResString(R.string.whether_delete_device) + name);
            askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
                @Override
                public void clickConfirm() {
                    DeviceController.getInstance().disconnectDev();
                    if (DbUtils.deleteDevice(getUserId_2(), mac)) {
                        changeDevice();
                    }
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

    /**
     * Unregisters from the bus and clears pending posts so the delayed initDevice cannot run after
     * destroy. It then detaches the DFU listener and closes both dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacksAndMessages(null);
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        closeDialogSafety(askDialog);
        closeDialogSafety(pairDialog);
    }
}
