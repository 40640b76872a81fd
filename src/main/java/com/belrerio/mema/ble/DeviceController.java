/*
 * Keeps one process-wide controller for the bike computer's Bluetooth link. It picks the stored
 * device, connects through MeilanBleManager, and reacts both to that manager's callback object and
 * to the Nordic BleManagerCallbacks link events. For products matched by isNewDevice, a connection
 * walks a staged sequence: device state, pairing and password, device info, settings, the push of
 * local settings, the file list, then queryAll. Most requests arm a Runnable on mHandler that
 * retries a few times and then drops the link, and disconnectToClearData cancels them all at once.
 * Status reaches the UI through EventBus posts and DeviceViewModel fields, and log text is
 * buffered for periodic upload.
 */
package com.belrerio.mema.ble;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.belrerio.mema.MyApplication;
import com.belrerio.mema.ble.base.BaseCommand;
import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CadenceZoneSetting;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.ble.bean.DrinkWaterSetting;
import com.belrerio.mema.ble.bean.GnssInfo;
import com.belrerio.mema.ble.bean.MaintainSetting;
import com.belrerio.mema.ble.bean.SpeedZoneSetting;
import com.belrerio.mema.ble.command.BleCommandManager;
import com.belrerio.mema.ble.command.FileCommandManager;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.CadenceZoneEntity;
import com.belrerio.mema.db.entity.DeviceInformation;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.SpeedZoneEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.eventbus.BikeInfoEvent;
import com.belrerio.mema.eventbus.BleScanEvent;
import com.belrerio.mema.eventbus.DataProgressEvent;
import com.belrerio.mema.eventbus.DevPowerChangeEvent;
import com.belrerio.mema.eventbus.DevScanSensorEvent;
import com.belrerio.mema.eventbus.DevSensorUpdateEvent;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.eventbus.DeviceDisconnectEvent;
import com.belrerio.mema.eventbus.DeviceUpdateOkEvent;
import com.belrerio.mema.eventbus.DfuConnectEvent;
import com.belrerio.mema.eventbus.FaultRepairEvent;
import com.belrerio.mema.eventbus.FaultReportEvent;
import com.belrerio.mema.eventbus.FileSendProgressEvent;
import com.belrerio.mema.eventbus.NeedBlePREvent;
import com.belrerio.mema.eventbus.OtaFailEvent;
import com.belrerio.mema.eventbus.PairFailEvent;
import com.belrerio.mema.eventbus.PairSuccessEvent;
import com.belrerio.mema.eventbus.SendPairEvent;
import com.belrerio.mema.eventbus.SetDevPwFailEvent;
import com.belrerio.mema.eventbus.SetDevPwSuccessEvent;
import com.belrerio.mema.eventbus.ShowInputPwDialogEvent;
import com.belrerio.mema.eventbus.UnlockFailEvent;
import com.belrerio.mema.eventbus.UnlockSuccessEvent;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUploadUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.LocalDataSyncUtils;
import com.belrerio.mema.utils.RxScheduler;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.BleManagerCallbacks;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Used as a singleton through getInstance. init must run before the other methods, because the
 * handlers, bleManager and deviceViewModel are created there and most methods dereference them
 * without checks. Implementing BleManagerCallbacks routes bleManager's link-level events into the
 * overrides further down.
 */
public class DeviceController implements BleManagerCallbacks {
    private final String TAG = "DeviceController";
    /**
     * Created in init with mComputerConnectCallback. Protocol-level replies come back through that
     * callback object, and link-level events come back through this class.
     */
    private MeilanBleManager bleManager;
    /**
     * mHandler carries every command timeout and retry task, logHandler carries only the log
     * collection cycle, and connectHandler carries only connectTimeOutTask. Because they are
     * separate, removeCallbacksAndMessages(null) on one handler leaves the other two handlers'
     * tasks pending.
     */
    private Handler mHandler;
    private Handler logHandler;
    private Handler connectHandler;
    private SendCmdTimeoutTask syncTimeoutTask;
    private DeviceViewModel deviceViewModel;
    /**
     * Guards init against running twice. onDestroy clears it, so a later init rebuilds the
     * handlers and the manager.
     */
    private boolean isInit;
    /**
     * reConn checks this flag and schedules nothing once it is set. init clears it again.
     */
    private boolean isDestroy;//ondestroy掉来代表真正的关闭，断开连接不做判断

    private boolean otaFlag;//是否在OTA中

    private DeviceInformationEntity currentDevice;//本次连接设备
    private DeviceInformation mDeviceInformation;//设备信息
    /**
     * Values set here: 0 while not connected or reconnecting, 2 once loading has finished (or at
     * once for older products), 3 while a password is needed, and 5 after pairing or unlocking but
     * before loading ends. Only 2 lets sendCommandEntity and sendNoticeMsg send, and changeDevice
     * treats 2 as already connected.
     */
    private int deviceStatus;
    /**
     * A single instance is updated and posted again for every recordProgress call.
     */
    private final DataProgressEvent dataProgressEvent = new DataProgressEvent();

    //密码加锁状态
    private boolean isFirstQueryPw = true;
    /**
     * Both values are held until the device answers. setPwSuccess stores setPw, while
     * unLockSuccess and the unlock retry task reuse unLockPw.
     */
    private String setPw;//新设置密码
    private String unLockPw;//密码解锁
    private RandomAccessFile randomAccessFile;
    /**
     * Set in computerConnected and cleared once settings arrive, in settingFinish or
     * noSyncSettingInfoTask. While it is set, the password callbacks also call getDeviceInfo to
     * continue the connect sequence.
     */
    private boolean isFirstConnect = false;

    /**
     * Retry counters, one for each timeout Runnable below. A task retries while its counter is
     * below its limit, then resets the counter. disconnectToClearData and reSetFailCount zero them
     * all.
     */
    private int readStateFailCount;
    private int queryPwStateFailCount;
    private int unlockFailCount;
    private int getFileFailCount;
    private int pageTaskFailCount;
    private int fitSummaryFailCount;
    private int fitUploadFailCount;
    /**
     * Makes devState act only on the first reply of each connection. disconnectToClearData clears
     * it.
     */
    private boolean hasReadState = false;
    /**
     * Log buffer filled by logMsg and written to a file by logCollect. It is emptied with
     * setLength(0) because the field is final.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    /**
     * True from computerConnected until the next onDeviceDisconnected. Only when it is true does a
     * disconnect restart the one-minute connectTimeOutTask.
     */
    private boolean hasConnectOk;

    //连接出错、重连任务
    private final Runnable reConnTask = new Runnable() {
        @Override
        public void run() {
            // Reconnects by reloading the device from the database rather than redialling the old
            // address, so a device changed in the meantime is picked up.
            changeDevice();
        }
    };


    /**
     * The instance is built by class initialization on the first getInstance call, and the JVM
     * runs that initialization once.
     */
    private static class SingletonHolder {
        private static final DeviceController instance = new DeviceController();
    }

    public static DeviceController getInstance() {
        return DeviceController.SingletonHolder.instance;
    }

    /**
     * Must run on a thread that has a Looper, because the no-argument Handler constructor binds
     * each handler to the calling thread's looper. A second call returns at once until onDestroy
     * clears isInit.
     */
    public void init() {
        logMsg("isInit==" + isInit);
        if (isInit) {
            return;
        }

        isInit = true;
        deviceViewModel = ViewModelHelper.getInstance().getDeviceViewModel();

        syncTimeoutTask = new SendCmdTimeoutTask(1);
        mHandler = new Handler();
        logHandler = new Handler();
        connectHandler = new Handler();
        bleManager = new MeilanBleManager(MyApplication.getInstance(), mComputerConnectCallback);
        bleManager.setGattCallbacks(this);
        isDestroy = false;
        otaFlag = false;
        stringBuilder.setLength(0);
        isCanCollect = true;
        // Starts the minute-by-minute log collection cycle.
        logHandler.postDelayed(logCollect, 60 * 1000);

        // Arms the one-minute no-connection timer. computerConnected cancels it if the device
        // links up in time.
        connectHandler.removeCallbacks(connectTimeOutTask);
        connectHandler.postDelayed(connectTimeOutTask, 60 * 1000);

    }

    /**
     * Reloads the device to connect for the current user from the database and takes the first
     * row. If that row has the same address and deviceStatus is 2, nothing changes. Otherwise the
     * old link is dropped, per-connection state is cleared and the new address is connected. An
     * empty list leaves no current device and status 0.
     */
    public void changeDevice() {
        if (deviceViewModel == null) {
            return;
        }
        DbUtils.initConnectDevice(UserInfoHelper.getInstance().getUserId());
        List<DeviceInformationEntity> list = DbUtils.queryConnectDevice(UserInfoHelper.getInstance().getUserId());
        DeviceInformationEntity newDev = null;
        if (list != null && list.size() != 0) {
            newDev = list.get(0);
        }

        // The same address with any status other than 2 still falls through, so a half-finished
        // connection is torn down and started again.
        if (currentDevice != null && newDev != null && currentDevice.getMacAddress().equals(newDev.getMacAddress())) {
            //如果是同一个设备
            if (deviceStatus == 2) {
                logMsg("changeDevice  已连接");
                return;
            }
        }

        if (currentDevice != null) {
            //断开之前的连接
            bleManager.disconnectDevice(currentDevice.getMacAddress());
        }

        deviceViewModel.currentPower = 0;
        if (newDev == null) {
            currentDevice = null;
            deviceStatus = 0;
            logMsg("currentDevice==null");
        } else {
            currentDevice = newDev;
            logMsg("currentDevice==" + currentDevice.getMacAddress());
            deviceStatus = 0;
            // Clears the previous connection's state before connecting. This also empties
            // mHandler, which cancels any pending reConnTask and retry task.
            disconnectToClearData();
            deviceViewModel.currentPower = 0;
            bleManager.connectDevice(currentDevice.getMacAddress());
        }
        EventBus.getDefault().post(new DevStatusChangeEvent());
    }


    /**
     * Ignored before init. Runs a ten-second scan, schedules a reconnect, and restarts the
     * one-minute no-connection timer.
     */
    public void onBluetoothEnabled() {
        logMsg("onBluetoothEnabled");
        logMsg("isInit==" + isInit);
        if (!isInit) {
            return;
        }
        scanDevice(10000L);
        reConn();
        isLongNotConnect = false;

        connectHandler.removeCallbacks(connectTimeOutTask);
        connectHandler.postDelayed(connectTimeOutTask, 60 * 1000);
    }

    public void onBluetoothDisabled() {
        logMsg("onBluetoothDisabled");
        logMsg("isInit==" + isInit);
        if (!isInit) {
            return;
        }
        stopScan();
        Constant.isUpdating = false;
        isLongNotConnect = false;

        // Removes only connectTimeOutTask's pending posts; the timeout tasks on mHandler stay
        // pending.
        connectHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 扫描BLE设备
     *
     * @param duration 持续时间
     */
    public void scanDevice(long duration) {
        // Returns without scanning when Bluetooth is off.
        if (!BleUtils.isBlueEnable()) {
            logMsg("蓝牙没开启");
            return;
        }

        // From Android 12 (API 31), scanning and connecting need the runtime BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT permissions. Without them the UI is asked through NeedBlePREvent and
        // no scan starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
            if (!EasyPermissions.hasPermissions(MyApplication.getInstance(), permissions)) {
                logMsg("android 12上没有开启发现附件设备权限");
                EventBus.getDefault().post(new NeedBlePREvent());
                return;
            }
        }
        try {
            // The scan stops on its own after duration milliseconds. Auto-connect is off, so scan
            // results only leave this method as events.
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setAutoConnect(false)
                    .setScanTimeOut(duration)
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    logMsg("onScanFinished");
                }

                @Override
                public void onScanStarted(boolean success) {
                    logMsg("onScanStarted");
                }

                @Override
                public void onScanning(BleDevice result) {
                    logMsg("onScanning");
                    // Each result the scanner reports becomes its own BleScanEvent.
                    BleScanEvent bleScanEvent = new BleScanEvent();
                    bleScanEvent.setBleDevice(result);
                    EventBus.getDefault().post(bleScanEvent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopScan() {
        try {
            logMsg("cancelScan");
            // On API 31 and above, cancelScan is called only when both permissions are granted.
            // Exceptions from the library are caught and printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                String[] permissions = new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                };
                if (EasyPermissions.hasPermissions(MyApplication.getInstance(), permissions)) {
                    BleManager.getInstance().cancelScan();
                }
            } else {
                BleManager.getInstance().cancelScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterOtaMode() {
        // Sets the OTA flag before the device is asked to enter OTA. otaCallback later keeps the
        // flag or clears it.
        otaFlag = true;
        BleClient.enterOta();
    }

    public void otaUpgrade() {
        otaFlag = true;
        // Needs currentDevice to be set, because its address is read without a null check.
        bleManager.otaUpgrade(currentDevice.getMacAddress());
    }


    /**
     * 连接后下发时间、用户信息、区间及提醒等设置
     */
    private void sendFirstData() {
        // Called once per connection, from settingFinish or noSyncSettingInfoTask, after
        // bleProcessState has moved to PROCESS_LOAD. Commands go out in a fixed order. For
        // isNewDevice products the method ends with queryPageSetting, which leads to the file
        // list; other products end with the historical-data request on the file channel.
        CommandEntity commandEntity;
        //设置设备UTC时间
        commandEntity = BleCommandManager.currentTime(System.currentTimeMillis() / 1000);
        bleManager.sendComputerData(commandEntity);
        //设置用户信息
        if (UserInfoHelper.getInstance().getUserInfoEntity() != null) {
            // The birthday must be three dash-separated integers. For example, "1990-05-12" gives
            // year 1990, month 5 and day 12. Any other shape throws out of sendFirstData.
            String birthday = UserInfoHelper.getInstance().getBirthday();
            String[] birthStr = birthday.split("-");
            commandEntity = BleCommandManager.userInfo(
                    UserInfoHelper.getInstance().getGender(),
                    UserInfoHelper.getInstance().getHeight(),
                    UserInfoHelper.getInstance().getWeight(),
                    Integer.parseInt(birthStr[0]), Integer.parseInt(birthStr[1]), Integer.parseInt(birthStr[2])
            );
            bleManager.sendComputerData(commandEntity);
        }

        if (mDeviceInformation != null) {
            // A device with unit type 1 also receives the user's temperature unit. Other devices
            // receive the user's unit together with the device's own unit type.
            if (mDeviceInformation.getUnitType() == 1) {
                BleClient.setTempUnit(UserInfoHelper.getInstance().getUnit(), UserInfoHelper.getInstance().getUnitTemperature());
            } else {
                BleClient.setUnit(UserInfoHelper.getInstance().getUnit(), mDeviceInformation.getUnitType());
            }
        }

        // Both heart-rate commands are built, and the stored select flag decides which is sent: 0
        // sends the max-heart-rate bounds, anything else sends the reserve bounds. The first bound
        // is a literal 0 and zone 1 goes as stored; zones 3 to 5 each go one lower, so a stored
        // 150 is sent as 149. The stored row must exist.
        HeartZoneEntity entity = DbUtils.queryHeartZoneEntity(UserInfoHelper.getInstance().getUserId());
        commandEntity = BleCommandManager.hrSetting(2, entity.getSelect(), entity.getMaxValue(), entity.getReserveValue()
                , 0, entity.getMaxZoneValue1(), entity.getMaxZoneValue3() - 1, entity.getMaxZoneValue4() - 1, entity.getMaxZoneValue5() - 1);
        CommandEntity commandEntity1 = BleCommandManager.hrSetting(2, entity.getSelect(), entity.getReserveMaxValue(), entity.getReserveValue()
                , 0, entity.getReserveZoneValue1(), entity.getReserveZoneValue3() - 1, entity.getReserveZoneValue4() - 1, entity.getReserveZoneValue5() - 1);
        if (entity.getSelect() == 0) {
            //最大心率模式
            bleManager.sendComputerData(commandEntity);
        } else {
            //储备心率模式
            bleManager.sendComputerData(commandEntity1);
        }

        PowerZoneEntity dv = DbUtils.queryPowerZoneEntity(UserInfoHelper.getInstance().getUserId());
        // Power zones are sent as the stored value, then a literal 0, then zones 2 to 7 each minus
        // one. For example, a stored 200 is sent as 199.
        commandEntity = BleCommandManager.powerSettings(dv.getValue(), 0, dv.getZoneValue2() - 1, dv.getZoneValue3() - 1,
                dv.getZoneValue4() - 1, dv.getZoneValue5() - 1, dv.getZoneValue6() - 1, dv.getZoneValue7() - 1);
        bleManager.sendComputerData(commandEntity);

        SpeedZoneEntity speedZoneEntity = DbUtils.querySpeedZoneEntity(UserInfoHelper.getInstance().getUserId());
        // Speed and cadence zones are skipped when no row is stored.
        if (speedZoneEntity != null) {
            SpeedZoneSetting setting = new SpeedZoneSetting();
            setting.setValue1(speedZoneEntity.getZoneValue1());
            setting.setValue2(speedZoneEntity.getZoneValue2());
            setting.setValue3(speedZoneEntity.getZoneValue3());
            setting.setValue4(speedZoneEntity.getZoneValue4());
            setting.setValue5(speedZoneEntity.getZoneValue5());
            BleClient.setSpeedZone(setting);
        }

        CadenceZoneEntity cadenceZoneEntity = DbUtils.queryCadenceZoneEntity(UserInfoHelper.getInstance().getUserId());
        if (cadenceZoneEntity != null) {
            CadenceZoneSetting setting = new CadenceZoneSetting();
            setting.setValue1(cadenceZoneEntity.getZoneValue1());
            setting.setValue2(cadenceZoneEntity.getZoneValue2());
            setting.setValue3(cadenceZoneEntity.getZoneValue3());
            setting.setValue4(cadenceZoneEntity.getZoneValue4());
            setting.setValue5(cadenceZoneEntity.getZoneValue5());
            BleClient.setCadenceZone(setting);
        }

        WarningEntity warningEntity = DbUtils.queryWarningEntity(UserInfoHelper.getInstance().getUserId());
        // Reminder types 1 to 6 follow the order time, distance, max speed, max cadence, max heart
        // rate and max power. The time is stored in minutes and sent in seconds, so 30 becomes
        // 1800.
        BleClient.setWarningReminder(warningEntity.getTimeSwitch(), 1, warningEntity.getTimeValue() * 60);
        BleClient.setWarningReminder(warningEntity.getDistanceSwitch(), 2, warningEntity.getDistanceValue());
        BleClient.setWarningReminder(warningEntity.getMaxSpeedSwitch(), 3, warningEntity.getMaxSpeedValue());
        BleClient.setWarningReminder(warningEntity.getMaxCadenceSwitch(), 4, warningEntity.getMaxCadenceValue());
        BleClient.setWarningReminder(warningEntity.getMaxHeartSwitch(), 5, warningEntity.getMaxHeartValue());
        BleClient.setWarningReminder(warningEntity.getMaxPowerSwitch(), 6, warningEntity.getMaxPowerValue());

        //保养和补水
        if (isNewDevice()) {
            // Only isNewDevice products receive the summary-time request and the maintenance,
            // drink-water and report settings.
            CommandEntity commandEntity2 = BleCommandManager.getSummeryTime();
            bleManager.sendComputerData(commandEntity2);

            MaintainSetting maintainSetting = new MaintainSetting();
            // Maintenance uses the distance switch for both enable and type, and always sends time
            // 0.
            maintainSetting.setEnable(currentDevice.getMaintainDistanceSwitch());
            maintainSetting.setType(currentDevice.getMaintainDistanceSwitch());
            maintainSetting.setDistance(currentDevice.getMaintainDistance());
            maintainSetting.setTime(0);

            DrinkWaterSetting drinkWaterSetting = new DrinkWaterSetting();
            drinkWaterSetting.setEnable(currentDevice.getDrinkWaterEnable());
            drinkWaterSetting.setType(currentDevice.getDrinkWaterTimeSwitch());
            drinkWaterSetting.setDistance(currentDevice.getDrinkWaterDistance());
            // Drink-water time is stored in minutes and sent in seconds, so 45 becomes 2700.
            drinkWaterSetting.setTime(currentDevice.getDrinkWaterTime() * 60);
            BleClient.setMaintain(maintainSetting);
            BleClient.setDrinkWater(drinkWaterSetting);

            BleClient.setFaultReport(1, 6);

            if (DeviceController.getInstance().isL1Device()) {
                // Whole-maintenance settings go only to an L1 product whose parsed BLE version is
                // above 1107. devState would compute "1.1.8" as 1108, which passes this check.
                if (DeviceController.getInstance().getCurBleVersion() > 1107) {
                    DeviceSettingEntity entity2 = DbUtils.queryDeviceSetting(UserInfoHelper.getInstance().getUserId(),getMac());
                    BleClient.setWholeMaintain(entity2);
                }
            }
        }
        BleClient.querySportMode();
        // New products seed setPageInfo with the product number and then fetch their page layout.
        // Other products request history over the file data channel instead.
        if (isNewDevice()) {
            LocalDataSyncUtils.setPageInfo(getProductNo());
            queryPageSetting();
        } else {
            //获取历史数据，都是发数据通道
            CommandEntity fileCommand = FileCommandManager.getHistoricalData();
            bleManager.sendFileData(fileCommand);
        }
    }

    public void queryAll() {
        // Runs from onLoadDataOk after loading finishes. It sends a fixed set of setting queries,
        // skipping auto-off for S1 and location for L4, S1 and M22, then branches by product.
        // Every branch ends with either BleClient.sendGnss or queryAllFileInfo.
        BleClient.queryDeviceLanguage();
        BleClient.queryEGSetting();
        BleClient.queryVirtualRival();
        BleClient.queryBackLight();
        if (DeviceController.getInstance().isS1Device()) {

        } else {
            BleClient.queryAutoOff();
        }
        BleClient.queryAutoRecord();
        BleClient.queryAutoLap();
        BleClient.queryAutoPage();
        BleClient.queryAutoStop();
        if (DeviceController.getInstance().isL4Device() || DeviceController.getInstance().isS1Device() || DeviceController.getInstance().isM22Device()) {

        } else {
            BleClient.queryLoc();
        }

        BleClient.querySavePower();
        BleClient.queryStorageByType(0);
        BleClient.queryStorageByType(1);

        // isAboveL1Device is tested first, so the L1 branch is reached only when that helper
        // returns false. The L1 branch uses the same 1107 version threshold as sendFirstData.
        if (DeviceHelper.isAboveL1Device(getProductNo())) {
            BleClient.queryTheme();
            BleClient.querySafeLight();
            BleClient.queryWarnLight();
            BleClient.queryLightness();
            BleClient.queryNaviDialog();
            if (DeviceController.getInstance().isS1Device()) {
                queryAllFileInfo();
            } else {
                BleClient.sendGnss();
            }
        } else if (DeviceController.getInstance().isL1Device()) {
            if (DeviceController.getInstance().getCurBleVersion() > 1107) {
                BleClient.sendGnss();
            } else {
                queryAllFileInfo();
            }
        } else if (DeviceController.getInstance().isG1Device()) {
            BleClient.queryWarnLight();
            BleClient.queryLightness();
            BleClient.queryChat();
            BleClient.queryLocReport();
            BleClient.queryNetwork();
            queryAllFileInfo();
        } else {
            queryAllFileInfo();
        }
    }


    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        BleClient.getDevInfo();
        // Arms syncTimeoutTask on mHandler. The deviceInformation callback resets it when the
        // reply arrives.
        syncTimeoutTask.startTimeoutTask(mHandler);
    }

    /**
     * 查询所有历史文件信息
     */
    public void queryAllFileInfo() {
        // Debounces the request: calls within 200 ms of each other collapse into one run of
        // queryAllFileTask.
        mHandler.removeCallbacks(queryAllFileTask);
        mHandler.postDelayed(queryAllFileTask, 200);
    }

    //移除获取文件列表超时任务
    public void removeFileListTask() {
        // Cancels the file-list timeout and zeroes its counter, so the next request starts with
        // the full retry allowance.
        mHandler.removeCallbacks(getFileListTask);
        getFileFailCount = 0;
    }

    /**
     * 断开连接，清除数据
     */
    private void disconnectToClearData() {
        // Puts per-connection state back to its starting values: the process stage, view-model
        // caches, flags, counters and the MTU flag. mHandler.removeCallbacksAndMessages(null)
        // cancels every pending timeout and retry task, and reConnTask too. Any task a caller
        // wants must therefore be posted after this method runs.
        bleProcessState = PROCESS_START;
        deviceViewModel.getDeviceSettingBean().postValue(null);
        deviceViewModel.currentPower = 0;
        deviceStatus = 0;
        mDeviceInformation = null;
        deviceViewModel.mSensorList.clear();
        deviceViewModel.mScanList.clear();
        deviceViewModel.itemTypeInfoList.clear();
        deviceViewModel.itemTypeMap.clear();
        deviceViewModel.pageItemMap.clear();
        deviceViewModel.pageSortInfoList.clear();
        deviceViewModel.pageDetailInfoMap.clear();
        deviceViewModel.modePageMap.clear();
        // isFirstQueryPw and hasReadState return to their initial values, so the next connection
        // runs the devState handling and the password check again.
        isOldE1Device = false;
        isFirstQueryPw = true;
        isFirstConnect = false;
        hasReadState = false;
        deviceViewModel.currentPower = 0;
        deviceStatus = 0;
        mDeviceInformation = null;
        deviceViewModel.mSensorList.clear();
        deviceViewModel.mScanList.clear();
        mHandler.removeCallbacksAndMessages(null);
        fitUploadFailCount = 0;
        readStateFailCount = 0;
        getCommFileFailCount = 0;
        sendFailCount = 0;
        pageTaskFailCount = 0;
        queryPwStateFailCount = 0;
        unlockFailCount = 0;
        fitSummaryFailCount = 0;
        syncTimeoutTask.reSet(mHandler);
        // Clears the shared static flags in Constant, so a new connection does not start with an
        // upload or multi-frame read marked as active.
        Constant.isFileUploading = false;
        Constant.isCanReadMul = false;
        isSetMtuOk = false;
    }

    public void onDestroy() {
        try {
            // Closes the log file handle and ignores any close error apart from printing it.
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stringBuilder.setLength(0);
        logDevList.clear();
        // Stops log collection: logMsg now drops messages, and every pending logHandler post is
        // removed.
        isCanCollect = false;
        logHandler.removeCallbacksAndMessages(null);
        disconnectToClearData();
        closeDeviceReport();
        // Clearing isInit lets init run again later. Setting isDestroy keeps reConn from
        // scheduling reconnects in the meantime.
        isInit = false;
        isDestroy = true;
        stopScan();
        bleManager.closeAll();
        if (currentDevice != null) {
            bleManager.disconnectDevice(currentDevice.getMacAddress());
        }
        currentDevice = null;
        deviceViewModel.currentPower = 0;
        deviceStatus = 0;
        EventBus.getDefault().post(new DevStatusChangeEvent());
        mHandler.removeCallbacksAndMessages(null);
        isLongNotConnect = false;
        hasConnectOk = false;
        connectHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives protocol-level events from MeilanBleManager. Most handlers advance bleProcessState
     * or deviceStatus and post EventBus events for the UI.
     */
    private final ComputerConnectCallback mComputerConnectCallback = new ComputerConnectCallback() {
        @Override
        public void computerConnected(String macAddress) {
            // startConnectTime was set in onStartConnect, so this difference is the link-up time.
            // It is then reset so onLoadDataOk can report the load time from this point.
            long connectTime=System.currentTimeMillis() - startConnectTime;
            logMsg("蓝牙连接消耗时长==" +connectTime/ 1000+ "s");
            logMsg("getProductNo=="+getProductNo());
            bleProcessState = PROCESS_CONNECT;
            startConnectTime = System.currentTimeMillis();
            isFirstConnect = true;
            hasConnectOk = true;
            isLongNotConnect = false;

            // A successful link cancels the one-minute no-connection timer.
            connectHandler.removeCallbacksAndMessages(null);

            EventBus.getDefault().post(new FaultReportEvent());
            EventBus.getDefault().post(new FaultRepairEvent());
            // An address that differs from currentDevice is logged as a DFU device. Only
            // isNewDevice products continue from there, by posting DfuConnectEvent and reading the
            // device state.
            if (currentDevice != null && currentDevice.getMacAddress().equals(macAddress)) {
                //如果是同一个的话
                deviceViewModel.getDeviceSettingBean().postValue(null);
                mDeviceInformation = null;

                //重置最后一次result信息
                currentDevice.setLapAddress("");

                // New products clear pending update info and start with readDevState, whose reply
                // arrives in devState. Older products skip the state and pairing checks: they
                // upload product info, query device info and are marked status 2 at once.
                if (isNewDevice()) {
                    currentDevice.setDeviceUpdate(0);
                    currentDevice.setOtaUrl(null);
                    currentDevice.setMessageEn(null);
                    currentDevice.setMessageCh(null);
                    currentDevice.setIsGDUpdateOk(false);
                    DbUtils.updateDevice(currentDevice);
                    //读取设备状态
                    readDevState();
                } else {
                    currentDevice.setDeviceUpdate(0);
                    currentDevice.setOtaUrl(null);
                    currentDevice.setMessageEn(null);
                    currentDevice.setMessageCh(null);
                    DbUtils.updateDevice(currentDevice);

                    WorkUtils.uploadProduct();
                    //查询设备信息
                    getDeviceInfo();
                    deviceStatus = 2;
                    EventBus.getDefault().post(new DevStatusChangeEvent());
                }
            } else {
                logMsg("dfu设备");
                //新设备
                if (isNewDevice()) {
                    if (DeviceController.getInstance().isG1Device()) {
                        EventBus.getDefault().post(new DfuConnectEvent());
                        readDevState();
                    } else {
                        EventBus.getDefault().post(new DfuConnectEvent());
                        //读取设备状态
                        readDevState();
                    }
                }
            }
        }

        @Override
        public void onStartConnect() {
            startConnectTime = System.currentTimeMillis();
        }

        @Override
        public void deviceInformation() {
            logMsg("deviceInformation获取设备数据成功");
            // Handles the reply to getDeviceInfo. It stops syncTimeoutTask, checks for upgrades,
            // and gives settingFinish two seconds before noSyncSettingInfoTask sends defaults.
            syncTimeoutTask.reSet(mHandler);
            WorkUtils.checkUpgradeWork(currentDevice.getMacAddress(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
            mHandler.removeCallbacks(noSyncSettingInfoTask);
            mHandler.postDelayed(noSyncSettingInfoTask, 2000);
        }

        @Override
        public void disconnectComputer(String macAddress) {
            logMsg("disconnectComputer macAddress==" + macAddress);
        }

        @Override
        public void otaCallback(int state) {
            logMsg("otaCallback==" + state);
            // State 0 keeps otaFlag set and starts otaUpgrade. Any other state clears the flag and
            // posts OtaFailEvent.
            otaFlag = state == 0;
            if (state != 0) {
                EventBus.getDefault().post(new OtaFailEvent());
            } else {
                otaUpgrade();
            }
        }

        @Override
        public void settingFinish(DeviceSettingBean deviceSettingBean) {
            logMsg("settingFinish获取设备数据成功,开始同步");
            // Accepted only in PROCESS_CONNECT. A late reply after noSyncSettingInfoTask has
            // already moved the stage to PROCESS_LOAD is therefore ignored, and sendFirstData runs
            // once per connection.
            if(bleProcessState!=PROCESS_CONNECT){
                return;
            }
            logMsg("bleProcessState=="+bleProcessState);
            bleProcessState=PROCESS_LOAD;
            mHandler.removeCallbacks(noSyncSettingInfoTask);
            if (isNewDevice()) {
                // For new products, the device's information switch is replaced by the value
                // stored locally through updateCall_msg_state.
                deviceSettingBean.setInformationSwitch(getCall_msg_state());
            }
            isFirstConnect = false;

            deviceViewModel.getDeviceSettingBean().postValue(deviceSettingBean);
            //保存设置信息
            DeviceSettingEntity entity = DbUtils.queryDeviceSetting(UserInfoHelper.getInstance().getUserId(),getMac());
            entity.setSelectLanguage(deviceSettingBean.getSelectLanguage());
            entity.setSound(deviceSettingBean.getSound());
            entity.setTimeType(deviceSettingBean.getTimeType());
            entity.setInformationSwitch(deviceSettingBean.getInformationSwitch());
            entity.setOdo(deviceSettingBean.getOdo());
            entity.setAltitude(deviceSettingBean.getAltitude());
            DbUtils.saveDevSetting(entity);
            //下发数据
            sendFirstData();
        }

        @Override
        public void scanSensorUpdate() {
            EventBus.getDefault().post(new DevScanSensorEvent());
        }

        @Override
        public void deviceSensorUpdate() {
            EventBus.getDefault().post(new DevSensorUpdateEvent());
        }

        @Override
        public void recordProgress(int total, int current) {
            dataProgressEvent.setTotal(total);
            dataProgressEvent.setCurrent(current);
            EventBus.getDefault().post(dataProgressEvent);
        }

        @Override
        public void fileFinish(String fileName, int motionType, String filePath, String fitNumber) {
            logMsg("fileFinish fileName==" + fileName);
            logMsg("fileFinish filePath==" + filePath);
            logMsg("fileFinish fitNumber==" + fitNumber);
            logMsg("fileFinish motionType==" + motionType);
            // Each finished file is saved as an upload record with the current product number, and
            // then WorkUtils.syncRecord is called.
            FileUploadUtils.saveFile(UserInfoHelper.getInstance().getUserId(), motionType,
                    fileName, filePath,
                    getProductNo(), fitNumber, 1);
            WorkUtils.syncRecord();
        }

        @Override
        public void pairSuccess() {
            logMsg("pairSuccess");
            DbUtils.delGuide(Constant.comm_user_id,15);
            DbUtils.delGuide(Constant.comm_user_id,17);
            DbUtils.delGuide(Constant.comm_user_id,5);
            // A device already marked as paired stops here, so the status change, events, serial
            // read and password check below run only on first pairing.
            if (currentDevice != null && currentDevice.getHasPair()) {
                logMsg("已经配对过");
                return;
            }
            if (currentDevice != null) {
                currentDevice.setHasPair(true);
                DbUtils.updateDevice(currentDevice);
            }
            deviceStatus = 5;
            EventBus.getDefault().post(new DevStatusChangeEvent());
            EventBus.getDefault().post(new PairSuccessEvent());

            readSerialNum();
            // L3 and L4 skip the password query. They get the same steps as a first noPw answer:
            // cancel the password timeout, call getDeviceInfo on a first connect, and clear the
            // stored password.
            if (isL3Device() || isL4Device()) {
                if (isFirstQueryPw) {
                    isFirstQueryPw = false;

                    //判断设备是第一次连接
                    removeQueryPwStateTask();
                    if (isFirstConnect) {
                        //查询设备信息
                        getDeviceInfo();
                    }
                    if (currentDevice != null) {
                        currentDevice.setPassword("");
                        DbUtils.updateDevice(currentDevice);
                    }
                }
            } else {
                queryPwLockState();
            }
        }

        @Override
        public void pairFail() {
            logMsg("pairFail");
            // Deletes the user's unpaired device rows, then changeDevice picks whichever stored
            // device remains, or none.
            DbUtils.deleteNoPairDevice(UserInfoHelper.getInstance().getUserId());
            EventBus.getDefault().post(new PairFailEvent());
            changeDevice();
        }

        @Override
        public void cancelPair() {
            logMsg("cancelPair");
            DbUtils.deleteNoPairDevice(UserInfoHelper.getInstance().getUserId());
            EventBus.getDefault().post(new PairFailEvent());
            changeDevice();
        }

        @Override
        public void hasPw() {
            logMsg("hasPw");
            removeQueryPwStateTask();

            // Without a current device, or without a stored password, the status becomes 3 and the
            // UI is asked for input. A stored password is tried through unLock without asking.
            if (currentDevice == null) {
                deviceStatus = 3;
                EventBus.getDefault().post(new DevStatusChangeEvent());
                logMsg("currentDevice == null");
                EventBus.getDefault().post(new ShowInputPwDialogEvent());
                return;
            }

            //如果本地没有存储密码，则弹框输入密码
            if (TextUtils.isEmpty(getPassword())) {
                logMsg("本地没有密码");
                deviceStatus = 3;
                EventBus.getDefault().post(new DevStatusChangeEvent());
                EventBus.getDefault().post(new ShowInputPwDialogEvent());
            } else {
                logMsg("本地有密码");
                unLock(getPassword());
            }
        }

        @Override
        public void noPw() {
            logMsg("noPw");
            // Only the first answer of each connection counts; disconnectToClearData restores
            // isFirstQueryPw.
            if (isFirstQueryPw) {
                isFirstQueryPw = false;

                //判断设备是第一次连接
                removeQueryPwStateTask();
                if (isFirstConnect) {
                    //查询设备信息
                    getDeviceInfo();
                }
                if (currentDevice != null) {
                    currentDevice.setPassword("");
                    DbUtils.updateDevice(currentDevice);
                }
            }
        }

        @Override
        public void setPwSuccess() {
            logMsg("setPwSuccess");
            if (currentDevice == null) {
                return;
            }
            // Stores the value given to setPw, or the empty string when delPw made the request.
            currentDevice.setPassword(setPw);
            DbUtils.updateDevice(currentDevice);
            EventBus.getDefault().post(new SetDevPwSuccessEvent());
        }

        @Override
        public void forceSetPw(int de) {

        }

        @Override
        public void setPwFail() {
            logMsg("setPwFail");
            EventBus.getDefault().post(new SetDevPwFailEvent());
        }

        @Override
        public void unLockSuccess() {
            logMsg("unLockSuccess");
            removeUnlockPwTask();
            if (currentDevice == null) {
                return;
            }
            // On a first connect, a successful unlock continues the sequence with getDeviceInfo.
            // The password that worked is stored, so hasPw can unlock automatically next time.
            if (isFirstConnect) {
                //查询设备信息
                deviceStatus = 5;
                EventBus.getDefault().post(new DevStatusChangeEvent());
                getDeviceInfo();
            }
            currentDevice.setPassword(unLockPw);
            DbUtils.updateDevice(currentDevice);
            EventBus.getDefault().post(new UnlockSuccessEvent());
        }

        @Override
        public void unLockFail() {
            logMsg("unLockFail");
            removeUnlockPwTask();
            // Status 3 returns the device to the password-needed state. No retry is scheduled
            // here.
            deviceStatus = 3;
            EventBus.getDefault().post(new DevStatusChangeEvent());
            EventBus.getDefault().post(new UnlockFailEvent());
        }

        @Override
        public void devState(int cmd, String gdVersion, String bleVersion) {
            // Only the first state reply of each connection is handled. The method parses
            // bleVersion, stores the versions, and then either continues the pair and password
            // flow (cmd 0) or starts a firmware upgrade (cmd 1 while Constant.isUpdating is set).
            if (hasReadState) {
                logMsg("已读取到设备状态，不再询问密码状态");
                return;
            }
            if (bleVersion != null) {
                try {
                    // The version "a.b.c" becomes a*1000 + b*100 + c, so "2.1.15" gives 2115. A
                    // string with fewer than three numeric parts throws; the exception is caught
                    // and curBleVersion keeps its earlier value.
                    String[] splits = bleVersion.split("\\.");
                    int mainVer = Integer.parseInt(splits[0]);
                    int subVer = Integer.parseInt(splits[1]);
                    int otherVer = Integer.parseInt(splits[2]);
                    curBleVersion = mainVer * 1000 + subVer * 100 + otherVer;
                    logMsg("curBleVersion==" + curBleVersion);
                    // An L2 product that reports major version 3 or higher is stored as product
                    // 10412. From then on isL2PlusDevice matches it instead of isL2Device.
                    if(isL2Device()){
                        logMsg("isL2Device");
                        if(mainVer>=3){
                            logMsg("修改产品编号=="+curBleVersion);
                            currentDevice.setProductNo("10412");
                            DbUtils.updateDevice(currentDevice);
                        }
                    }

                    if (isL2PlusDevice()) {
                        logMsg("isL2PlusDevice");
                    }
                    if (isE1Device()){
                        // An E1 product with major version 2 or lower is flagged as old.
                        isOldE1Device = mainVer <= 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hasReadState = true;
            logMsg("devState==" + cmd);
            // The reply has arrived, so the readStateTask retry is cancelled and its counter
            // zeroed.
            mHandler.removeCallbacks(readStateTask);
            readStateFailCount = 0;
            if (currentDevice != null) {
                // For cmd 0 the versions are stored. A paired device goes on to the serial number
                // and password handling; an unpaired device is sent the pair command.
                if (cmd == 0) {
                    currentDevice.setDeviceUpdate(0);
                    currentDevice.setVersion(bleVersion);
                    currentDevice.setGd_version(gdVersion);
                    currentDevice.setBle_version(bleVersion);
                    DbUtils.updateDevice(currentDevice);
                    if (currentDevice.getHasPair()) {
                        readSerialNum();
                        deviceStatus = 5;
                        EventBus.getDefault().post(new DevStatusChangeEvent());
                        if (isL3Device() || isL4Device()) {
                            if (isFirstQueryPw) {
                                isFirstQueryPw = false;
                                //判断设备是第一次连接
                                removeQueryPwStateTask();
                                if (isFirstConnect) {
                                    //查询设备信息
                                    getDeviceInfo();
                                }
                                if (currentDevice != null) {
                                    currentDevice.setPassword("");
                                    DbUtils.updateDevice(currentDevice);
                                }
                            }
                        } else {
                            queryPwLockState();
                        }
                    }else{
                        sendPairCmd();
                    }
                    WorkUtils.checkUpgradeWork(currentDevice.getMacAddress(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
                    WorkUtils.updateGradeWork(currentDevice.getMacAddress(), UserInfoHelper.getInstance().getSession(), UserInfoHelper.getInstance().getUserId());
                } else {
                    // For cmd 1 during an update, the firmware file is chosen by product. The
                    // remaining products upgrade in two stages: GD first, then BLE once
                    // getIsGDUpdateOk is true.
                    if (cmd == 1 && Constant.isUpdating) {
                        if (isS2Device()) {
                            bleManager.upgradeLDevice(4, "S2.bin");
                        } else if (isS1Device()) {
                            bleManager.upgradeLDevice(4, "S1.bin");
                        } else if (isL4Device()) {
                            bleManager.upgradeLDevice(4, "L4.bin");
                        } else if (isM22Device()) {
                            bleManager.upgradeLDevice(4, "M22.bin");
                        } else if (isL3Device()) {
                            bleManager.upgradeLDevice(4, "L3.bin");
                        } else if (isL2Device() || isL2PlusDevice()) {
                            bleManager.upgradeLDevice(4, "L2.bin");
                        } else {
                            logMsg("getIsGDUpdateOk==" + currentDevice.getIsGDUpdateOk());
                            if (currentDevice.getIsGDUpdateOk()) {
                                logMsg("GD升级完成，开始升级蓝牙");
                                bleManager.upgradeBle();
                            } else {
                                //固件升级
                                logMsg("开始升级GD");
                                bleManager.upgradeGD();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void readAFitFlame(int fileIndex, int flameNum) {
            readAFrame(fileIndex, flameNum);
        }

        @Override
        public void sendAFileFlameToDevice(int index, int len, byte[] data) {
            sendAFlameToDevice(index, len, data);
        }

        @Override
        public void onConnectFail() {
            // Posts the same events as onDeviceDisconnected and then lets reConn schedule another
            // attempt.
            logMsg("onConnectFail==");
            EventBus.getDefault().post(new FaultReportEvent());
            EventBus.getDefault().post(new FaultRepairEvent());
            EventBus.getDefault().post(new DeviceDisconnectEvent());
            reConn();
        }

        @Override
        public void onLoadFileListOK() {
            logMsg("onLoadFileListOK");
        }

        @Override
        public void onLoadDataOk() {
            // Accepted only in PROCESS_DATA, which getCommFileList sets. It moves the stage to
            // PROCESS_LOAD_OK, sets status 2 and runs queryAll.
            if(bleProcessState!=PROCESS_DATA){
                return;
            }
            bleProcessState=PROCESS_LOAD_OK;
            logMsg("onLoadDataOk");
            long loadTime=System.currentTimeMillis()-startConnectTime;
            logMsg("蓝牙加载消耗时长==" +loadTime/ 1000+ "s");
            // Multi-frame reads are allowed only when Constant.isReadMul is set and the product
            // either passes isAboveL1Device or is an L1 above version 1107. An L1 at exactly 1107
            // therefore gets false.
            if(DeviceHelper.isAboveL1Device(getProductNo())){
                if(Constant.isReadMul){
                    Constant.isCanReadMul =true;
                }else{
                    Constant.isCanReadMul =false;
                }
            }else if(isL1Device()){
                if (getCurBleVersion() > 1107) {
                    if(Constant.isReadMul){
                        Constant.isCanReadMul =true;
                    }else{
                        Constant.isCanReadMul =false;
                    }
                }else{
                    Constant.isCanReadMul =false;
                }
            }else{
                Constant.isCanReadMul =false;
            }
            logMsg("isCanReadMul=="+Constant.isCanReadMul);
            // Loading is complete, so the common-file download timeout is cancelled.
            removeCommFileTask();
            setDeviceStatus(2);
            EventBus.getDefault().post(new DevStatusChangeEvent());
            queryAll();
        }

        @Override
        public void onConnectStart() {
        }

        @Override
        public void powerChange(int value) {
            // The battery value is kept on the view model and announced with DevPowerChangeEvent.
            deviceViewModel.currentPower = value;
            EventBus.getDefault().post(new DevPowerChangeEvent());
        }
    };

    //没有同步下来数据，强制同步设置参数
    private final Runnable noSyncSettingInfoTask = new Runnable() {
        @Override
        public void run() {
            // Uses the same stage guard as settingFinish. When the device's settings never
            // arrived, it publishes an empty DeviceSettingBean and sends the local settings
            // anyway.
            if(bleProcessState!=PROCESS_CONNECT){
                return;
            }
            logMsg("noSyncSettingInfoTask bleProcessState=="+bleProcessState);
            bleProcessState=PROCESS_LOAD;
            isFirstConnect = false;
            DeviceSettingBean deviceSettingBean = new DeviceSettingBean();
            deviceViewModel.getDeviceSettingBean().postValue(deviceSettingBean);
            //下发数据
            sendFirstData();
        }
    };

    private final Runnable readStateTask = new Runnable() {
        @Override
        public void run() {
            // With a limit of 3, the first request and three retries are sent. The fourth timeout
            // finds the counter at 3, resets it and drops the link.
            logMsg("readStateFailCount==" + readStateFailCount);
            if (readStateFailCount >= 3) {
                readStateFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                readStateFailCount++;
                readDevState();
            }
        }
    };

    private final Runnable queryAllFileTask = new Runnable() {
        @Override
        public void run() {
            // Requests the file info and arms getFileListTask with the six-second command timeout.
            bleManager.getFileInfo();
            mHandler.removeCallbacks(getFileListTask);
            mHandler.postDelayed(getFileListTask, command_time_out);
        }
    };


    private final Runnable getFileListTask = new Runnable() {
        @Override
        public void run() {
            // Each timeout resets the A00B state and asks for the list again. After three retries
            // the link is dropped.
            logMsg("获取文件列表超时==" + getFileFailCount);
            if (getFileFailCount >= 3) {
                mHandler.removeCallbacks(getFileListTask);
                getFileFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                getFileFailCount++;
                bleManager.reSetA00BState();
                bleManager.reGetFileList();
            }
        }
    };


    /**
     * Set in onStartConnect and again in computerConnected, so it measures the link time first and
     * then the load time.
     */
    private long startConnectTime;
    /**
     * Timeouts in milliseconds for mHandler tasks: 6 s for command replies and 5 s for fit-file
     * frames.
     */
    private static final int command_time_out = 6000;//普通指令
    private static final int fit_time_out = 5000;//fit文件上传

    /**
     * 重新连接，有延迟
     */
    public void reConn() {
        // deviceStatus is set to 0 before the check, so the check lets the reconnect through.
        // After onDestroy, nothing is scheduled.
        deviceStatus = 0;
        logMsg("isDestroy==" + isDestroy);
        if (!isDestroy) {
            logMsg("reConn deviceStatus==" + deviceStatus);
            if (deviceStatus != 2
                    && deviceStatus != 3) {
                // Clearing must run before reConnTask is posted, because it empties mHandler and
                // would otherwise cancel the reconnect. removeCallbacks keeps at most one
                // reconnect pending, and it runs changeDevice after one second.
                disconnectToClearData();
                EventBus.getDefault().post(new DevStatusChangeEvent());
                deviceViewModel.currentPower = 0;
                EventBus.getDefault().post(new DevPowerChangeEvent());
                //重连
                mHandler.removeCallbacks(reConnTask);
                mHandler.postDelayed(reConnTask, 1000);
            }
        }
    }

    //蓝牙回调
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        logMsg("onDeviceConnecting==" + device.getAddress());
        // A link-level connecting event resets the shown status to 0.
        deviceStatus = 0;
        EventBus.getDefault().post(new DevStatusChangeEvent());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        logMsg("onDeviceConnected==" + device.getAddress());
        // Older products are marked status 5 at the link level. New products wait for devState and
        // pairing instead.
        if (isNewDevice()) {

        } else {
            deviceStatus = 5;
            EventBus.getDefault().post(new DevStatusChangeEvent());
        }
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        logMsg("onDeviceDisconnecting==" + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Posts the disconnect events and schedules a reconnect. If the link had been up, the
        // one-minute no-connection timer restarts.
        logMsg("onDeviceDisconnected==" + device.getAddress());
        EventBus.getDefault().post(new FaultReportEvent());
        EventBus.getDefault().post(new FaultRepairEvent());
        EventBus.getDefault().post(new DeviceDisconnectEvent());
        reConn();
        if (hasConnectOk) {
            hasConnectOk = false;
            isLongNotConnect = false;
            connectHandler.removeCallbacksAndMessages(null);
            connectHandler.postDelayed(connectTimeOutTask, 60 * 1000);
        }

    }

    /**
     * Read by sendExData: while it is false, A005 data goes out in 20-byte pieces.
     * disconnectToClearData clears it on every connection.
     */
    public boolean isSetMtuOk = false;

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        logMsg("onLinkLossOccurred==" + device.getAddress());
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        logMsg("onServicesDiscovered==" + device.getAddress());
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        logMsg("onDeviceReady==" + device.getAddress());
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
        logMsg("onBondingRequired==" + device.getAddress());
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        logMsg("onBonded==" + device.getAddress());
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
        logMsg("onBondingFailed==" + device.getAddress());
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        // Handles errors like a disconnect: it posts the same events and reconnects, but does not
        // restart the no-connection timer.
        logMsg("onError errorCode message==" + errorCode + message + ",device.getAddress()==" + device.getAddress());
        EventBus.getDefault().post(new FaultReportEvent());
        EventBus.getDefault().post(new FaultRepairEvent());
        EventBus.getDefault().post(new DeviceDisconnectEvent());
        reConn();
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        logMsg("onDeviceNotSupported==" + device.getAddress());
    }

    public void sendPairCmd() {
        // BleClient.pairDev is called three times in a row before SendPairEvent is posted.
        BleClient.pairDev();
        BleClient.pairDev();
        BleClient.pairDev();
        EventBus.getDefault().post(new SendPairEvent());
    }

    public void sendCancelPairCmd() {
        BleClient.cancelPairDev();
    }

    public void queryPwLockState() {
        // hasPw cancels queryPwStateTask, and noPw cancels it on the first answer. Otherwise the
        // task resends the query up to three times and then drops the link.
        BleClient.queryPwLockState();
        mHandler.removeCallbacks(queryPwStateTask);
        mHandler.postDelayed(queryPwStateTask, command_time_out);
    }

    private final Runnable queryPwStateTask = new Runnable() {
        @Override
        public void run() {
            logMsg("查询密码状态超时，queryPwStateFailCount==" + queryPwStateFailCount);
            if (queryPwStateFailCount >= 3) {
                queryPwStateFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                queryPwStateFailCount++;
                queryPwLockState();
            }
        }
    };

    private void removeQueryPwStateTask() {
        mHandler.removeCallbacks(queryPwStateTask);
        queryPwStateFailCount = 0;
    }


    public void delPw() {
        // Clears the password by sending "0" as both the old and new value with mode 1.
        // setPwSuccess then stores the empty setPw.
        setPw = "";
        BleClient.setPw("0", "0", 1);
    }

    public void setPw(String oldPw, String newPw) {
        this.setPw = newPw;
        BleClient.setPw(oldPw, newPw, 0);
    }

    public void unLock(String pw) {
        // Remembers pw so unlockPwTask can resend the same value. Each call re-arms the six-second
        // timeout.
        this.unLockPw = pw;
        BleClient.unlock(pw);
        mHandler.removeCallbacks(unlockPwTask);
        mHandler.postDelayed(unlockPwTask, command_time_out);
    }

    private final Runnable unlockPwTask = new Runnable() {
        @Override
        public void run() {
            logMsg("解锁超时，unlockFailCount==" + unlockFailCount);
            if (unlockFailCount >= 3) {
                unlockFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                unlockFailCount++;
                unLock(unLockPw);
            }
        }
    };

    private void removeUnlockPwTask() {
        // Cancels only the timeout; unlockFailCount keeps its value until disconnectToClearData or
        // reSetFailCount.
        mHandler.removeCallbacks(unlockPwTask);
    }

    public void closeDeviceReport() {
        // Sends setFaultReport with 0 as its first argument, while sendFirstData sends 1 with the
        // same second argument of 6.
        BleClient.setFaultReport(0, 6);
    }

    public void readSerialNum() {
        BleClient.querySerialNum();
    }

    //查询设备状态
    public void readDevState() {
        // The reply arrives in devState, which cancels readStateTask.
        BleClient.readDevState();
        mHandler.removeCallbacks(readStateTask);
        mHandler.postDelayed(readStateTask, command_time_out);
    }

    /**
     * 页面相关
     */
    public void queryPageSetting() {
        // Does nothing without a device or a product number. Products that pass isAboveL1Device
        // clear the mode-page map and go through getCommFileList, which acts only in PROCESS_LOAD.
        // Other products query page settings directly under pageTask's timeout.
        if (currentDevice == null || currentDevice.getProductNo() == null) {
            return;
        }
        if (DeviceHelper.isAboveL1Device(currentDevice.getProductNo())) {
            deviceViewModel.modePageMap.clear();
            DeviceController.getInstance().getCommFileList();
        } else {
            deviceViewModel.pageSortInfoList.clear();
            deviceViewModel.pageDetailInfoMap.clear();
            BleClient.queryPageSetting();
            mHandler.removeCallbacks(pageTask);
            mHandler.postDelayed(pageTask, command_time_out);
        }
    }
    //页面相关任务
    private final Runnable pageTask = new Runnable() {
        @Override
        public void run() {
            // pageTask retries by calling queryPageSetting again, and drops the link after three
            // retries.
            logMsg("获取页面配置超时，pageTaskFailCount==" + pageTaskFailCount);
            if (pageTaskFailCount >= 3) {
                pageTaskFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                pageTaskFailCount++;
                queryPageSetting();
            }
        }
    };

    public void removePageTask() {
        mHandler.removeCallbacks(pageTask);
        pageTaskFailCount = 0;
    }

    public void sendExData(BaseCommand baseCommand) {
        // Routes a command to a characteristic by its bleUuid. A001 and A007 get the whole PDU.
        // A005 gets it whole only after isSetMtuOk, otherwise in 20-byte pieces. A00A and A00C
        // always get 20-byte pieces, the payload that fits the default ATT MTU of 23. Any other
        // uuid is not sent.
        if (baseCommand.bleUuid() == 0xA001) {
            bleManager.sendBleSettingData(AppUtils.listTobyteArr(baseCommand.makePduBits()), false);
        } else if (baseCommand.bleUuid() == 0xA007) {
            bleManager.sendDataToDeviceA007(AppUtils.listTobyteArr(baseCommand.makePduBits()));
        } else if (baseCommand.bleUuid() == 0xA005) {
            if(isSetMtuOk){
                byte[] data = AppUtils.listTobyteArr(baseCommand.makePduBits());
                bleManager.sendDataToDeviceA005(data);
            }else{
                byte[] data = AppUtils.listTobyteArr(baseCommand.makePduBits());
                for (byte[] bs : AppUtils.splitByteArray(data, 20)) {
                    bleManager.sendDataToDeviceA005(bs);
                }
            }
        } else if (baseCommand.bleUuid() == 0xA00A) {
            byte[] data = AppUtils.listTobyteArr(baseCommand.makePduBits());
            for (byte[] bs : AppUtils.splitByteArray(data, 20)) {
                bleManager.sendDataToDeviceA00A(bs);
            }
        } else if (baseCommand.bleUuid() == 0xA00C) {
            byte[] data = AppUtils.listTobyteArr(baseCommand.makePduBits());
            for (byte[] bs : AppUtils.splitByteArray(data, 20)) {
                bleManager.sendDataToDeviceA00C(bs);
            }
        }
    }

    public void reSetPageSort() {
        // Reads the page settings again 200 ms after the reset.
        BleClient.resetPageSetting();
        mHandler.postDelayed(this::queryPageSetting, 200);
    }

    public void reSetL2PageSort(int type) {
        // Re-reads the page info file 200 ms after the reset.
        BleClient.resetL2PageSetting(type);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleManager.readPageInfoFile();
            }
        }, 200);
    }

    /**
     * 文件传输指令
     */
    public void queryAllFile(int cmd, int unixTime) {
        // Shares getFileListTask and its counter with queryAllFileTask.
        BleClient.readAllFile(cmd, unixTime);
        mHandler.removeCallbacks(getFileListTask);
        mHandler.postDelayed(getFileListTask, command_time_out);
    }

    public void sendFileSummary(int motionType, String mac, int size) {
        // The A00B state is reset before the summary goes out. fitSummaryTask resends through
        // reSendFitSummary up to three times and then drops the link.
        bleManager.reSetA00BState();
        BleClient.readFileSummaryCmd(motionType, mac, size);
        mHandler.removeCallbacks(fitSummaryTask);
        mHandler.postDelayed(fitSummaryTask, command_time_out);
    }

    private final Runnable fitSummaryTask = new Runnable() {
        @Override
        public void run() {
            logMsg("下发文件摘要超时，fitSummaryFailCount==" + fitSummaryFailCount);
            if (fitSummaryFailCount >= 3) {
                fitSummaryFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                fitSummaryFailCount++;
                bleManager.reSendFitSummary();
            }
        }
    };
    public void removeFitSummaryTask() {
        mHandler.removeCallbacks(fitSummaryTask);
        fitSummaryFailCount = 0;
    }
    public void readAFrame(int fileIndex, int flameNum) {
        BleClient.readAFlame(fileIndex, flameNum);
        // fitUploadFailCount is zeroed on every frame request, so the three-retry limit applies to
        // each frame, not to the whole file.
        fitUploadFailCount = 0;
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.postDelayed(fitUploadTask, fit_time_out);
    }

    public void readMulFrame(int fileIndex, int flameNum) {
        // Same timeout handling as readAFrame, for the multi-frame read.
        BleClient.readMulFlame(fileIndex, flameNum);
        fitUploadFailCount = 0;
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.postDelayed(fitUploadTask, fit_time_out);
    }

    private final Runnable fitUploadTask = new Runnable() {
        @Override
        public void run() {
            // markFile and delFile arm this task too, so a timeout on either of them also resends
            // the fit summary.
            logMsg("文件上传超时，fitUploadFailCount==" + fitUploadFailCount);
            if (fitUploadFailCount >= 3) {
                fitUploadFailCount = 0;
                if (currentDevice != null) {
                    bleManager.disconnectDevice(currentDevice.getMacAddress());
                }
            } else {
                fitUploadFailCount++;
                bleManager.reSendFitSummary();
            }
        }
    };

    public void removeFitUpload() {
        mHandler.removeCallbacks(fitUploadTask);
        fitUploadFailCount = 0;
    }

    //普通文件下载
    public void sendCommFileSummary(int motionType, String fileName, int size) {
        // The summary request and the frame requests share commFileInfoTask. Each call re-arms the
        // six-second timeout, and a timeout calls reGetCommonFile.
        BleClient.readCommonFileSummaryCmd(motionType, fileName, size);
        mHandler.removeCallbacks(commFileInfoTask);
        mHandler.postDelayed(commFileInfoTask, command_time_out);
    }

    public void readACommFileFrame(int fileIndex, int flameNum) {
        BleClient.readACommFlame(fileIndex, flameNum);
        mHandler.removeCallbacks(commFileInfoTask);
        mHandler.postDelayed(commFileInfoTask, command_time_out);
    }

    private int getCommFileFailCount;
    private final Runnable commFileInfoTask = () -> {
        logMsg("下载一个普通文件超时");
        // Three retries through reGetCommonFile, then the link is dropped.
        if (getCommFileFailCount >= 3) {
            getCommFileFailCount = 0;
            if (currentDevice != null) {
                bleManager.disconnectDevice(currentDevice.getMacAddress());
            }
        } else {
            getCommFileFailCount++;
            bleManager.reGetCommonFile();
        }
    };

    public void removeCommFileTask() {
        mHandler.removeCallbacks(commFileInfoTask);
        getCommFileFailCount = 0;
    }

    //标记文件
    public void markFile(int fileType, String fileId) {
        BleClient.markFile(fileType, fileId);
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.postDelayed(fitUploadTask, fit_time_out);
    }

    //删除文件
    public void delFile(int fileType, String fileId) {
        BleClient.delFile(fileType, fileId);
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.postDelayed(fitUploadTask, fit_time_out);
    }

    public void startGetFile() {
        bleManager.getDeviceFile();
    }

    public void setDeviceFileState() {
        bleManager.setDeviceFileState();
    }

    private int sendFailCount;

    private final FileSendProgressEvent fileSendProgressEvent = new FileSendProgressEvent();
    private final Runnable fileSendTask = new Runnable() {
        @Override
        public void run() {
            // Timeout for files sent to the device: up to eight resends of the summary, and the
            // ninth timeout reports failure through sendFileFail. Every frame sent zeroes the
            // count, so the limit applies to each frame.
            logMsg("文件下发超时，sendFailCount==" + sendFailCount);
            if (sendFailCount >= 8) {
                sendFailCount = 0;
                bleManager.sendFileFail();
            } else {
                sendFailCount++;
                bleManager.reSendFileSummaryToDevice();
            }
        }
    };

    //发送文件摘要
    public void sendFileSummaryToDevice(int fileType, int fileSize, String fileMac, byte[] uploadFileBytes) {
        // Null bytes still arm fileSendTask, so the resend path runs six seconds later.
        if (uploadFileBytes == null) {
            logMsg("allFileBytes==null");
            mHandler.removeCallbacks(fileSendTask);
            mHandler.postDelayed(fileSendTask, 6000);
            return;
        }
        fileSendProgressEvent.setTotal(fileSize);
        fileSendProgressEvent.setFileType(fileType);
        // Setting lastIndex to -1 makes the first frame index count as new.
        lastIndex = -1;
        BleClient.sendFileSummaryToDevice(fileType, fileSize, fileMac, uploadFileBytes);
        mHandler.removeCallbacks(fileSendTask);
        mHandler.postDelayed(fileSendTask, 6000);
    }

    private int lastIndex;

    //发送A003
    public void sendAFlameToDevice(int startIndex, int size, byte[] flame) {
        // Progress is reported as the end of this frame. For example, start 512 with size 128
        // reports 640 out of the total set in sendFileSummaryToDevice.
        BleClient.sendAFlameToDevice(startIndex, flame);
        if (Constant.isUpdating) {
            // During an update, a repeated start index is only logged.
            if (lastIndex == startIndex) {
                logMsg("重复startIndex");
            } else {
                lastIndex = startIndex;
            }
        }
        fileSendProgressEvent.setCur(startIndex + size);
        EventBus.getDefault().post(fileSendProgressEvent);
        sendFailCount = 0;
        mHandler.removeCallbacks(fileSendTask);
        mHandler.postDelayed(fileSendTask, 6000);
    }

    //发送A007
    public void sendMutilFlameToDevice(int startIndex, int size, byte[] flame, int fitSize) {
        // Chains frames: after each send, the next frame starts at startIndex + size while that is
        // below fitSize. With fitSize 1000, a frame at 800 of size 200 reaches 1000 and ends the
        // chain.
        BleClient.sendMulFlameToDevice(startIndex, flame);
        if (Constant.isUpdating) {
            if (lastIndex == startIndex) {
                logMsg("重复startIndex");
            } else {
                lastIndex = startIndex;
            }
        }
        logMsg("startIndex==" + startIndex);
        fileSendProgressEvent.setCur(startIndex + size);
        EventBus.getDefault().post(fileSendProgressEvent);
        sendFailCount = 0;
        mHandler.removeCallbacks(fileSendTask);
        mHandler.postDelayed(fileSendTask, 6000);
        if (startIndex + size < fitSize) {
            bleManager.sendMutilFlame(startIndex + size);
        }
    }

    public void reSetGpx() {
        // Cancels the send timeout and zeroes its counter.
        mHandler.removeCallbacks(fileSendTask);
        sendFailCount = 0;
    }

    //文件发送完成
    public void replyFinish() {
        // Sets progress to the full total, stops the send timeout, and then sends the completion
        // reply.
        fileSendProgressEvent.setCur(fileSendProgressEvent.getTotal());
        EventBus.getDefault().post(fileSendProgressEvent);
        mHandler.removeCallbacks(fileSendTask);
        sendFailCount = 0;
        BleClient.replyFileFinish();
    }

    //发送升级指令
    public void enterUpdateMode() {
        BleClient.enterUpdateMode();
    }

    public void startUpdateE1() {
        // Drops the link one second later, provided a device is still set at that moment.
        mHandler.postDelayed(() -> {
            if (currentDevice != null) {
                bleManager.disconnectDevice(currentDevice.getMacAddress());
            }

        }, 1000);
    }

    public void reSetDeviceStorage(int type) {
        BleClient.clearFile(type);
    }

    public void startSendGpxToDevice() {
        bleManager.startSendGpx();
    }

    public void sendGpxToDevice(String filePath) {
        // Sends the file with type 0.
        sendFileToDevice(0, filePath);
    }

    public void sendFileToDevice(int fileType, String filePath) {
        // Both overloads cancel the fit-upload and send timeouts first, so an earlier transfer's
        // timer cannot fire during this one.
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.removeCallbacks(fileSendTask);
        bleManager.sendFileToDevice(fileType, filePath);
    }

    public void sendFileToDevice(int fileType, String fileName, byte[] fileData) {
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.removeCallbacks(fileSendTask);
        bleManager.sendFileToDevice(fileType, fileName, fileData);
    }

    public void cancelSendGpx() {
        // Stops both timeouts, then sends the abort and stops the transfer in the manager.
        logMsg("cancelSendGpx");
        mHandler.removeCallbacks(fitUploadTask);
        mHandler.removeCallbacks(fileSendTask);
        BleClient.abortFileSend();
        bleManager.stopSendGpx();
    }

    public BikeInfoEvent getBikeInfo() {
        return bleManager.getBikeInfo();
    }

    public void reUploadFile() {
        bleManager.reUploadFile();
    }

    public String getSerialNum() {
        if (currentDevice != null) {
            return currentDevice.getSerialNum();
        }
        return "";
    }

    public void setSerialNum(String serialNum) {
        if (currentDevice != null) {
            currentDevice.setSerialNum(serialNum);
            DbUtils.updateDevice(currentDevice);
        }
    }

    public String getGDAndBLEVersion() {
        if (currentDevice != null) {
            return "GD:" + currentDevice.getGd_version() + " BLE:" + currentDevice.getBle_version();
        }
        return "";
    }

    public boolean hasPair() {
        return currentDevice != null && currentDevice.getHasPair();
    }

    public boolean isNewDevice() {
        // These ten product numbers take the newer connect flow of devState, pairing, password and
        // page setup. 10101, which isM1Device matches, is not among them.
        return currentDevice != null && ("10301".equals(currentDevice.getProductNo())
                || "10401".equals(currentDevice.getProductNo())
                || "10402".equals(currentDevice.getProductNo())
                || "10403".equals(currentDevice.getProductNo())
                || "10414".equals(currentDevice.getProductNo())
                || "10405".equals(currentDevice.getProductNo())
                || "10406".equals(currentDevice.getProductNo())
                || "10412".equals(currentDevice.getProductNo())
                || "10501".equals(currentDevice.getProductNo())
                || "20101".equals(currentDevice.getProductNo())
        );
    }

    public boolean hasNaviDevice() {
        // A subset of the isNewDevice product numbers.
        return currentDevice != null && ("10301".equals(currentDevice.getProductNo())
                || "10401".equals(currentDevice.getProductNo())
                || "10412".equals(currentDevice.getProductNo())
                || "10402".equals(currentDevice.getProductNo())
                || "10406".equals(currentDevice.getProductNo())
        );
    }
    /**
     * e1设备
     */
    public boolean isE1Device() {
        return currentDevice != null && "10301".equals(currentDevice.getProductNo());
    }

    public boolean isOldE1Device() {
        // Set by devState from the parsed major version and cleared by disconnectToClearData.
        return isOldE1Device;
    }

    private boolean isOldE1Device;

    public boolean isL1Device() {
        return currentDevice != null && "10401".equals(currentDevice.getProductNo());
    }

    public boolean isL2Device() {
        return currentDevice != null && "10402".equals(currentDevice.getProductNo());
    }

    public boolean isL2PlusDevice() {
        return currentDevice != null && "10412".equals(currentDevice.getProductNo());
    }

    public boolean isL3Device() {
        return currentDevice != null && "10403".equals(currentDevice.getProductNo());
    }

    public boolean isS2Device() {
        return currentDevice != null && "10406".equals(currentDevice.getProductNo());
    }

    public boolean isL4Device() {
        return currentDevice != null && "10414".equals(currentDevice.getProductNo());
    }

    public boolean isS1Device() {
        return currentDevice != null && "10405".equals(currentDevice.getProductNo());
    }

    public boolean isM22Device() {
        return currentDevice != null && "20101".equals(currentDevice.getProductNo());
    }

    public boolean isG1Device() {
        return currentDevice != null && "10501".equals(currentDevice.getProductNo());
    }

    public boolean isM1Device() {
        return currentDevice != null && "10101".equals(currentDevice.getProductNo());
    }

    /**
     * 当前设备的设置
     */
    public DeviceSettingBean getmDeviceSetUp() {
        // Returns the last value posted to the view model. A postValue that is still pending is
        // not yet visible here.
        return deviceViewModel.getDeviceSettingBean().getValue();
    }

    /**
     * 清零各项超时重试次数
     */
    public void reSetFailCount() {
        // Zeroes all nine retry counters at once without cancelling their pending tasks.
        readStateFailCount = queryPwStateFailCount = unlockFailCount = getFileFailCount = 0;
        pageTaskFailCount = fitSummaryFailCount = fitUploadFailCount = getCommFileFailCount = sendFailCount = 0;
    }


    public int getCall_msg_state() {
        if (currentDevice == null) {
            return 0;
        }
        return currentDevice.getCall_msg_state();
    }

    public int getDelHistoryState() {
        if (currentDevice == null) {
            return 0;
        }
        return currentDevice.getDeleteSwitch();
    }

    public String getProductNo() {
        if (currentDevice == null) {
            // Returns "0" rather than null when no device is set, so callers can compare the
            // result without a null check.
            return "0";
        }
        return currentDevice.getProductNo();
    }
    public void updateDelHistoryState(boolean state) {
        if (currentDevice == null) {
            return;
        }
        // The stored switch is inverted: true stores 0 and false stores 1.
        if (state) {
            currentDevice.setDeleteSwitch(0);
        } else {
            currentDevice.setDeleteSwitch(1);
        }
        DbUtils.updateDevice(currentDevice);
    }

    public void updateCall_msg_state(int state) {
        if (currentDevice != null) {
            currentDevice.setCall_msg_state(state);
            DbUtils.updateDevice(currentDevice);
        }
    }

    public String getPassword() {
        if (currentDevice == null) {
            return "";
        }
        return currentDevice.getPassword();
    }

    public int getDeviceUpdateState() {
        if (currentDevice == null) {
            return 0;
        }
        return currentDevice.getDeviceUpdate();
    }

    public String getMac() {
        if (currentDevice == null) {
            return "";
        }
        return currentDevice.getMacAddress();
    }


    //是否允许收集日志
    private boolean isCanCollect;

    //每分钟收集一次连接日志，同一设备已收集过则半小时后再开始
    private final Runnable logCollect = new Runnable() {
        @Override
        public void run() {
            // Runs every minute. While a device is set, its status is not 2 and no update is
            // running, it gathers app and Build info into the buffer, writes the buffer to a file
            // and records the address. The buffer is then emptied whether or not it was written.
            if (deviceStatus != 2 &&
                    currentDevice != null) {
                //进行日志收集
                if (Constant.isUpdating) {
                    // This return also skips the rescheduling below, so this run posts no further
                    // pass.
                    return;
                }
                logMsg("蓝牙连接日志收集-----------------");
                collectDeviceInfo(MyApplication.getInstance());
                writeLogToFile(stringBuilder.toString());
                if (!TextUtils.isEmpty(getMac())) {
                    logDevList.add(getMac());
                }
            }
            stringBuilder.setLength(0);

            // Once the address is in logDevList, the next pass waits 30 minutes in halfHourTask
            // plus one more minute. A device that stays disconnected is therefore logged about
            // every 31 minutes.
            if (!TextUtils.isEmpty(getMac()) &&
                    logDevList.contains(getMac())) {
                logHandler.postDelayed(halfHourTask, 1800000);
                // isCanCollect false makes logMsg discard messages during the pause.
                isCanCollect = false;
            } else {
                isCanCollect = true;
                logHandler.postDelayed(logCollect, 60 * 1000);
            }
        }
    };


    private final Runnable halfHourTask = new Runnable() {
        @Override
        public void run() {
            // Re-enables logMsg and resumes the one-minute cycle.
            isCanCollect = true;
            logHandler.postDelayed(logCollect, 60 * 1000);
        }
    };

    /**
     * Addresses already logged. Entries stay until onDestroy clears the list.
     */
    private final List<String> logDevList = new ArrayList<>();

    public void sendCommandEntity(CommandEntity entity) {
        // Sends only at status 2, and ignores null.
        if (deviceStatus == 2 && entity != null) {
            bleManager.sendComputerData(entity);
        }
    }

    public void disconnectDev() {
        if (currentDevice != null) {
            bleManager.disconnectDevice(currentDevice.getMacAddress());
        }
    }

    public int getCurBleVersion() {
        return curBleVersion;
    }

    private int curBleVersion;

    private GnssInfo gnssInfo;


    public GnssInfo getGnssInfo() {
        return gnssInfo;
    }

    public void setGnssInfo(GnssInfo gnssInfo) {
        this.gnssInfo = gnssInfo;
    }


    public void saveMaintain(MaintainSetting maintainSetting) {
        if (currentDevice == null) {
            return;
        }
        currentDevice.setMaintainDistanceSwitch(maintainSetting.getEnable());
        currentDevice.setMaintainTimeSwitch(maintainSetting.getEnable());
        currentDevice.setMaintainDistance(maintainSetting.getDistance());
        currentDevice.setMaintainTime(0);
        DbUtils.updateDevice(currentDevice);
    }

    public void sendA003Data(byte[] data) {
        bleManager.sendFileToDevice(data);
    }

    public void sendA001Data(byte[] data) {
        bleManager.sendDataToDevice(data);
    }

    public boolean isNewLap() {
        // Reports true for S2, L4, S1 and M22 regardless of version, and for L1, L2, L2 Plus and
        // L3 only above their thresholds. For example, an L2 at "2.1.15" (2115) passes the 2114
        // threshold.
        if (isS2Device()) {
            return true;
        }
        if (isL1Device()) {
            if (curBleVersion > 1118) {
                return true;
            }
        } else if (isL2Device()) {
            if (curBleVersion > 2114) {
                return true;
            }
        } else if (isL2PlusDevice()) {
            if (curBleVersion > 3006) {
                return true;
            }
        } else if (isL3Device()) {
            if (curBleVersion > 2114) {
                return true;
            }
        } else if (isL4Device()) {
            return true;
        } else if (isS1Device()) {
            return true;
        }  else if (isM22Device()) {
            return true;
        }
        return false;
    }

    public boolean isCanSetPowerCrank() {
        // Uses the same kind of thresholds as isNewLap, a few builds higher. S2 passes regardless
        // of version, and products not listed get false.
        if (isL1Device()) {
            if (curBleVersion > 1123) {
                return true;
            }
        } else if (isL2Device()) {
            if (curBleVersion > 2119) {
                return true;
            }
        } else if (isL2PlusDevice()) {
            if (curBleVersion > 3011) {
                return true;
            }
        } else if (isL3Device()) {
            if (curBleVersion > 2119) {
                return true;
            }
        } else if (isS2Device()) {
            return true;
        }
        return false;
    }

    public void sendNoticeMsg(int type, String title, String content) {
        // Sends only at status 2 with a type other than -1 and non-null text. The title is cut to
        // 31 UTF-8 bytes and the content to 53.
        if (deviceStatus == 2) {
            if (type == -1 || title == null || content == null) {
                return;
            }
            logMsg("ACTION_NOTIFICATION type==" + type);
            logMsg("ACTION_NOTIFICATION title==" + title);
            logMsg("ACTION_NOTIFICATION content==" + content);
            CommandEntity entity = BleCommandManager.sendNotificationMessage(type,
                    parseContent(title, 31),
                    parseContent(content, 53));
            bleManager.sendComputerData(entity);
        }
    }

    private String parseContent(String xx, int maxSize) {
        // Drops the last char and measures again until the UTF-8 size fits. Twelve Chinese
        // characters take 36 bytes at three bytes each; with a limit of 31, two passes leave ten
        // characters, which is 30 bytes.
        byte[] bytes = xx.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxSize) {
            return parseContent(xx.substring(0, xx.length() - 1), maxSize);
        }
        return xx;
    }


    public void logMsg(String info) {
        // Messages are dropped during an update and during the 30-minute log pause.
        if (Constant.isUpdating || !isCanCollect) {
            return;
        }
        stringBuilder.append(info);
        stringBuilder.append("\n");
    }

    private void collectDeviceInfo(Context context) {
        // 获取应用程序版本信息
        try {
            PackageManager pm = context.getPackageManager();
            // Logs the app's version name and code, then every declared field of android.os.Build
            // by reflection. Build's fields are static, hence get(null). A field whose value is
            // null throws in toString and is skipped by the catch.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                logMsg("versionName==" + versionName);
                logMsg("versionCode==" + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        // 反射获取设备型号版本等信息
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                logMsg(field.getName() + "==" + field.get(null).toString());
                Log.e(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 将日志写入文件
     */
    private void writeLogToFile(String log) {
        // The IO-thread part writes the text to a new file, named by the current milliseconds,
        // under the log folder of the app's external files directory, and stores that path on
        // currentDevice. The UI-thread part calls WorkUtils.uploadBleLogWork for the user, session
        // and address.
        RxScheduler.doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void result) {
                WorkUtils.uploadBleLogWork(UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession(), getMac());
            }

            @Override
            public void doOnIOThread() {
                String logFileName = System.currentTimeMillis() + ".log";
                String logFilePath = FileUtil.getExternalFilesDir() + File.separator + "log" + File.separator + logFileName;
                FileUtil.createFolder(logFilePath);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(new File(logFilePath), true);
                    fileOutputStream.write(log.getBytes());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (currentDevice != null) {
                    currentDevice.setLastLogPath(logFilePath);
                    DbUtils.updateDevice(currentDevice);
                }
            }
        });
    }

    /**
     * Stage of the post-connect sequence. It becomes START in disconnectToClearData, CONNECT in
     * computerConnected, LOAD in settingFinish or noSyncSettingInfoTask, DATA in getCommFileList,
     * and LOAD_OK in onLoadDataOk. Each step checks for the stage before it, so repeated or late
     * callbacks are dropped.
     */
    private int bleProcessState;

    private static final int PROCESS_START = 0;
    private static final int PROCESS_CONNECT = 1;//刚连接上
    private static final int PROCESS_LOAD = 2;//开始下发数据
    private static final int PROCESS_DATA = 3;//获取文件列表中
    private static final int PROCESS_LOAD_OK = 4;//数据加载完成

    //超过1分钟未连接上
    private boolean isLongNotConnect;
    /**
     * Fires one minute after being armed unless computerConnected cancels it first. It sets
     * isLongNotConnect and posts a status event. It is re-armed only by init, onBluetoothEnabled,
     * clearLongNoConnectTask or a disconnect that follows a good link.
     */
    private final Runnable connectTimeOutTask = new Runnable() {
        @Override
        public void run() {
            isLongNotConnect = true;
            EventBus.getDefault().post(new DevStatusChangeEvent());
        }
    };

    public void updateAfterConnect() {
        // Resets the status and schedules a reconnect through reConn.
        reConn();
    }


    public boolean isIsLongNotConnect() {
        return isLongNotConnect;
    }

    public boolean isOtaFlag() {
        return otaFlag;
    }

    public void setOtaFlag(boolean otaFlag) {
        this.otaFlag = otaFlag;
    }

    public void clearLongNoConnectTask() {
        // Clears the flag and starts a fresh one-minute timer.
        isLongNotConnect = false;
        connectHandler.removeCallbacksAndMessages(null);
        connectHandler.postDelayed(connectTimeOutTask, 60 * 1000);
    }

    public void resetLog() {
    }

    public DeviceInformationEntity getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(DeviceInformationEntity currentDevice) {
        //设置当前设备
        this.currentDevice = currentDevice;
    }

    public DeviceInformation getmDeviceInformation() {
        return mDeviceInformation;
    }

    public void setmDeviceInformation(DeviceInformation mDeviceInformation) {
        this.mDeviceInformation = mDeviceInformation;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void updateComplete() {
        if (currentDevice == null) {
            return;
        }
        // Clears the update state and the stored update messages, URL and show time, then saves
        // the row.
        currentDevice.setDeviceUpdate(0);
        currentDevice.setMessageCh(null);
        currentDevice.setMessageEn(null);
        currentDevice.setOtaUrl(null);
        currentDevice.setShowTime(0L);
        DbUtils.updateDevice(currentDevice);
    }

    public void setUpdateState(int state) {
        if (currentDevice == null) {
            return;
        }
        currentDevice.setDeviceUpdate(state);
        DbUtils.updateDevice(currentDevice);
    }

    public void setLastRoute(String name, String routeUrl) {
        if (currentDevice != null) {
            String lastRoutePath;
            // The route label is stored with a leading '#', so "Lake" becomes "#Lake". A null or
            // empty name stores "".
            if (TextUtils.isEmpty(name)) {
                lastRoutePath = "";
            } else {
                lastRoutePath = "#" + name;
            }
            currentDevice.setLastRouteE1(lastRoutePath);
            currentDevice.setRouteNo(name);
            currentDevice.setRouteUrl(routeUrl);
            DbUtils.updateDevice(currentDevice);
        }
    }

    public void setGDUpdateState(boolean state) {
        // Cancels the send timeout and stores the flag that devState reads to choose between the
        // GD stage and the BLE stage.
        mHandler.removeCallbacks(fileSendTask);
        if (currentDevice != null) {
            currentDevice.setIsGDUpdateOk(state);
            DbUtils.updateDevice(currentDevice);
        }
    }

    public void updateGDBLEOK() {
        // Ends both upgrade stages: it clears the global updating flag and the stored GD flag,
        // then posts DeviceUpdateOkEvent. It does nothing without a device.
        mHandler.removeCallbacks(fileSendTask);
        if (currentDevice != null) {
            Constant.isUpdating = false;
            currentDevice.setDeviceUpdate(0);
            currentDevice.setIsGDUpdateOk(false);
            DbUtils.updateDevice(currentDevice);
            EventBus.getDefault().post(new DeviceUpdateOkEvent());
        }
    }

    public void setVersion(String bleVersion) {
        if (currentDevice != null) {
            currentDevice.setVersion(bleVersion);
            DbUtils.updateDevice(currentDevice);
        }
    }

    public void setHardware(String hardware) {
        if (currentDevice != null) {
            currentDevice.setHardware(hardware);
            DbUtils.updateDevice(currentDevice);
        }
    }

    public void sendOldCmd(BaseOldCommand baseOldCommand) {
        // Sends an older-style command's PDU through the same path that sendFirstData uses.
        bleManager.sendComputerData(baseOldCommand.makePduBits());
    }

    //获取文件列表
    public void getCommFileList() {
        // Acts only in PROCESS_LOAD and moves the stage to PROCESS_DATA, so onLoadDataOk can
        // complete the sequence. Later calls on the same connection are ignored.
        if (bleProcessState != PROCESS_LOAD) {
            return;
        }
        bleProcessState = PROCESS_DATA;
        bleManager.getCommFileList();
    }
}
