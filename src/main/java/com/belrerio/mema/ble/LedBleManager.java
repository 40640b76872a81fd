/*
 * Keeps one Bluetooth LE link to a lamp device through the Nordic LegacyBleManager. It turns app
 * requests into framed commands and turns device notifications into database rows and EventBus
 * events. Every outgoing command is 0x01, a length byte, cid, sid, payload, an AppUtils.crc byte
 * and 0x04, written in 20-byte pieces. Replies from b002 or a006 pass through one byte-level state
 * machine (dealData) and are dispatched by cid and sid in pairCompleteData. A completed connect
 * starts a chain of request and reply: device state, setting queries, file order, stored image
 * ids, device user id, server images, then one file transfer per image, paced by the device asking
 * for offsets.
 */
package com.belrerio.mema.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belrerio.mema.bean.DevLedImageInfo;
import com.belrerio.mema.bean.RadarDetectionInfo;
import com.belrerio.mema.crc.Crc32;
import com.belrerio.mema.crc.CrcCalculator;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.eventbus.LedFileSendEvent;
import com.belrerio.mema.eventbus.LedUpgradeReconnectEvent;
import com.belrerio.mema.eventbus.UpdateDevLedEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.QueryDevLedImageRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.LegacyBleManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 光感刹车灯
 */
public class LedBleManager extends LegacyBleManager {
    /**
     * Used only to look up the BLUETOOTH_SERVICE adapter in connectDevice.
     */
    private Context context;
    /**
     * Set on each connectDevice call, either to the stored address or, while Constant.isUpdating
     * is true, to the address with its last octet incremented.
     */
    protected BluetoothDevice bluetoothDevice;
    /**
     * Key for every DbUtils lookup and for the upgrade event; it keeps the stored address even
     * while the link uses the incremented upgrade address.
     */
    private String macAddress;
    /**
     * Parsed as a decimal int for the server image request; when it equals "10601", image files
     * are sent with type 9, otherwise with type 10.
     */
    private String productNo;
    /**
     * Set true once in the connect then-block and cleared on disconnect, service invalidation or
     * an absent b001 characteristic; it makes connectDevice return early and gates
     * sendFileTimeOutTask.
     */
    private boolean isConnectOk;
    private int sendFailCount;//发送文件失败次数
    private int syncFailCount;//发送指令同步数据失败次数
    /**
     * Holds the byte length of the file being sent (data.length in sendFileToDev), so it equals
     * sendFileBytes.length; it drives progress and final-chunk detection.
     */
    private int sendFileCount;//分包次数
    /**
     * Start of a firmware upgrade, used only to log the elapsed seconds when the upgrade ends.
     */
    private long startTime;
    /**
     * 0 after reConnectDev, 1 after a status-0 reply when the device row exists; read through
     * getState.
     */
    private int state;
    /**
     * Becomes true only at the end of syncLocalDataToDev; clearData, a fresh connect, netSyncData
     * and reSyncWhenZero set it back to false.
     */
    private boolean isSyncOk;
    /**
     * Keeps startCountDown from restarting the 60 s timer on every 2 s retry, so the countdown
     * runs from the first attempt of a streak.
     */
    private boolean isCountDownStart;
    /**
     * isAddLed, isEdit, opPos and image_id pick which branch handles the 0x05/0x02
     * transfer-finished reply and what it writes.
     */
    private boolean isAddLed;
    private int opPos;
    private boolean isEdit;
    private int image_id;
    /**
     * True once the server returned a non-empty image list; while true, netSyncData does nothing.
     */
    private boolean isSyncServer;//是否从服务器同步数据
    /**
     * Set by starSync when the device reports the current user id; syncOneByOne then keeps the
     * current show position if an image sits there.
     */
    private boolean isSomeOldUser;//是否是之前的用户
    /**
     * True when the battery value exceeds 100; the stored battery level is then left unchanged.
     */
    private boolean isCharging;//光感刹车灯是否在充电
    /**
     * Set by delDev; reConnectDev and the reConnect task stop scheduling retries while it is true.
     */
    private boolean isDelDev;//是否解绑设备
    /**
     * sendFileBytes, sendName and sendFileType are kept so sendFileTimeOutTask can restart the
     * whole transfer with the same arguments.
     */
    private byte[] sendFileBytes;//分包数据
    private String sendName;//发送当前文件的文件名
    private int sendFileType;
    /**
     * radarLightMode, radarEnable and cobMode are cached from device replies or setters and read
     * through the getters; each change posts UpdateLedEvent.
     */
    private int radarLightMode;
    private int radarEnable;
    private int cobMode;

    public void onBluetoothEnabled() {

    }

    /**
     * Cancels the 60 s countdown so the long-not-connected flag is not written while Bluetooth is
     * off, and clears the guard so the next attempt starts a new count.
     */
    public void onBluetoothDisabled() {
        countDownHandler.removeCallbacksAndMessages(null);
        isCountDownStart = false;
    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        // A second call after a completed connect would otherwise clear data and reconnect a
        // working link.
        if (isConnectOk) {
            return;
        }
        // With Bluetooth off, no attempt is made; reConnectDev posts another call in 2 s, so this
        // polls every 2 s until Bluetooth is back.
        if (!BleUtils.isBlueEnable()) {
            reConnectDev();
            return;
        }
        // A device row marked as manually disconnected stops here without scheduling a retry, so
        // only another outside call restarts connecting.
        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
        if (ledSensorEntity != null) {
            logMsg("ledSensorEntity.getIsManualDisconnect()==" + ledSensorEntity.getIsManualDisconnect());
            if (ledSensorEntity.getIsManualDisconnect()) {
                return;
            }
        }

        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (Constant.isUpdating) {
            //升级模式下设备地址末位加1
            String[] strings = macAddress.split(":");
            // The last octet is parsed as hex, incremented and padded to two digits: 0F becomes
            // 10, 09 becomes 0A, FF becomes 00.
            int i2 = Integer.parseInt(strings[5], 16);
            String s2 = Integer.toHexString((i2 + 1) & 0xFF);
            if (s2.length() == 1) {
                s2 = "0" + s2;
            }
            // Android's BluetoothAdapter.getRemoteDevice accepts only upper-case hex addresses and
            // throws IllegalArgumentException otherwise, hence the upper-casing.
            String macAddressOta = strings[0] + ":" + strings[1] + ":" + strings[2] + ":" + strings[3] + ":" + strings[4] + ":" + s2;
            macAddressOta = macAddressOta.toUpperCase();
            logMsg("ota connectDevice macAddress== " + macAddressOta);
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(macAddressOta);
        } else {
            logMsg("macAddress== " + macAddress);
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        }
        // Runs before connecting so stale characteristics, parser state, the sync list and every
        // task on handler (including a queued reConnect) are dropped.
        clearData();
        // Direct connection with a 10 s timeout; the Nordic queue runs before at start, done or
        // fail, and then after the request finishes either way.
        connect(bluetoothDevice)
                .useAutoConnect(false)
                .timeout(10 * 1000)
                .before(device -> {
                    logMsg("onRequestStarted device==" + device.getAddress());
                    // Every attempt calls startCountDown, but it ignores repeats while a countdown
                    // is pending.
                    startCountDown();
                })
                .done(device -> {
                    logMsg("onRequestCompleted device==" + device.getAddress());
                })
                .fail((device, status) -> {
                    logMsg("onRequestFailed device==" + device.getAddress() + ",status==" + status);
                })
                .then(device -> {
                    logMsg("onRequestFinished device==" + device.getAddress() + ",isConnected()==" + isConnected());
                    if (isConnected()) {
                        // The then-block can run again for the same link; this guard keeps the
                        // setup below to one pass per connection.
                        if (isConnectOk) {
                            logMsg("isConnectOk 111111111111");
                            return;
                        }
                        isConnectOk = true;
                        //连接成功后移除重连任务
                        handler.removeCallbacks(reConnect);
                        countDownHandler.removeCallbacksAndMessages(null);
                        isCountDownStart = false;
                        // The stored address marks a normal connection; any other address is the
                        // incremented upgrade address.
                        if (macAddress.equals(device.getAddress())) {
                            logMsg("readDevState");
                            // Removes this device's image rows for the current user; the later
                            // server query in getLedImageData is what can refill them.
                            DbUtils.clearLedImage(macAddress, UserInfoHelper.getInstance().getUserId());
                            UpdateDevLedEvent devLedEvent = new UpdateDevLedEvent();
                            EventBus.getDefault().post(devLedEvent);
                            isSyncOk = false;
                            isDelDev = false;
                            // isRequiredServiceSupported accepts any GATT layout, so a normal
                            // device without b001 is only caught here: the link is dropped and a
                            // retry is scheduled.
                            if (writeCharacteristic_b001 == null) {
                                isConnectOk = false;
                                disconnect().enqueue();
                                reConnectDev();
                                return;
                            }
                            // Starts the setup chain; the reply is 0x05/0x03, and readDevState
                            // re-sends every 5 s until that reply arrives.
                            readDevState();
                        } else {//dfu这个设备就正常走
                            logMsg("dfu设备");
                            // The upgrade address skips the b001 check, so sendData may fall back
                            // to the a005 characteristic.
                            readDevState();
                        }
                    } else {
                        // Reached when the attempt failed or timed out; a retry follows in 2 s.
                        isConnectOk = false;
                        reConnectDev();
                    }
                })
                .enqueue();
    }


    /**
     * Kept apart from handler because clearData wipes handler; only a successful connect,
     * onBluetoothDisabled and delDev cancel this countdown. Handler() binds to the Looper of the
     * thread constructing this object.
     */
    private Handler countDownHandler = new Handler();

    /**
     * 开启60s倒计时，如果1分钟内没连接上，则状态变为未连接
     */
    private void startCountDown() {
        if (isCountDownStart) {
            return;
        }
        isCountDownStart = true;
        // Removing first keeps at most one countdown pending.
        countDownHandler.removeCallbacks(notConnectTask);
        countDownHandler.postDelayed(notConnectTask, 60 * 1000);
    }

    /**
     * Fires 60 s after the first attempt of a streak without success and flags the device row as
     * long not connected; a status-0 reply clears the flag again.
     */
    private final Runnable notConnectTask = new Runnable() {
        @Override
        public void run() {
            isCountDownStart = false;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setIsLongNotConnect(true);
                DbUtils.updateLedDev(ledSensorEntity);
            }
        }
    };

    /**
     * Stores the target device; nothing connects until connectDevice is called.
     */
    public LedBleManager(@NonNull Context context, String macAddress, String productNo) {
        super(context);
        this.context = context;
        this.macAddress = macAddress;
        this.productNo = productNo;
    }

    /**
     * Hosts the reconnect retry, the 5 s timeouts, syncTask, readDevStateTask and the delayed
     * query batch; clearData and several completion paths clear it wholesale.
     */
    private Handler handler = new Handler();
    /**
     * Retry body posted by reConnectDev; it checks isDelDev again because delDev may run while a
     * retry is pending.
     */
    private final Runnable reConnect = new Runnable() {
        @Override
        public void run() {
            if (isDelDev) {
                return;
            }
            connectDevice();
        }
    };

    /**
     * 断开重连
     */
    private void reConnectDev() {
        // Posts UpdateLedEvent even when the device is being removed, so listeners see state 0
        // either way.
        state = 0;
        logMsg("reConnectDev==" + isDelDev);
        UpdateLedEvent updateLedEvent = new UpdateLedEvent();
        EventBus.getDefault().post(updateLedEvent);
        if (isDelDev) {
            return;
        }
        handler.removeCallbacks(reConnect);
        // Removing first keeps only one pending retry, spaced 2 s after the latest failure.
        handler.postDelayed(reConnect, 2000);
    }


    /**
     * All UUIDs use the Bluetooth base UUID; 0x180F and 0x2A19 are the standard Battery Service
     * and Battery Level.
     */
    private static final UUID SERVICE_UUID_A0 = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_UUID_B0 = UUID.fromString("0000b000-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID_B001 = UUID.fromString("0000b001-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_READ_UUID_B002 = UUID.fromString("0000b002-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_NOTIFY_READ_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Filled in isRequiredServiceSupported; each stays null when its service or characteristic is
     * absent.
     */
    private BluetoothGattCharacteristic writeCharacteristic_b001;

    private BluetoothGattCharacteristic notifyCharacteristic_b002;

    private BluetoothGattCharacteristic getBatteryCharacteristic;
    private BluetoothGattCharacteristic notifyBatteryCharacteristic;


    /**
     * a005/a006 is the second channel: sendData writes to a005 only when b001 is null, and a006
     * notifications feed the same parser as b002.
     */
    private final UUID WRITE_UUID_005 = UUID.fromString("0000a005-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic writeCharacteristic_005;

    private final UUID NOTIFY_READ_UUID_006 = UUID.fromString("0000a006-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic setNotifyCharacteristic006;

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BleManagerGattCallback() {
            @Override
            protected void initialize() {
                logMsg("initialize");
                setNotifyB002();
                setNotifyA6();
                getBattery();
                notifyBattery();
            }

            @Override
            protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                logMsg("isRequiredServiceSupported");
                BluetoothGattService bluetoothGattService = gatt.getService(SERVICE_UUID_B0);
                if (bluetoothGattService != null) {
                    writeCharacteristic_b001 = bluetoothGattService.getCharacteristic(WRITE_UUID_B001);
                    notifyCharacteristic_b002 = bluetoothGattService.getCharacteristic(NOTIFY_READ_UUID_B002);
                }
                bluetoothGattService = gatt.getService(SERVICE_UUID_A0);
                if (bluetoothGattService != null) {
                    writeCharacteristic_005 = bluetoothGattService.getCharacteristic(WRITE_UUID_005);
                    setNotifyCharacteristic006 = bluetoothGattService.getCharacteristic(NOTIFY_READ_UUID_006);
                }

                bluetoothGattService = gatt.getService(BATTERY_SERVICE_UUID);
                if (bluetoothGattService != null) {
                    getBatteryCharacteristic = bluetoothGattService.getCharacteristic(BATTERY_NOTIFY_READ_UUID);
                    // The battery level characteristic is used both for the one-time read and for
                    // notifications.
                    notifyBatteryCharacteristic = bluetoothGattService.getCharacteristic(BATTERY_NOTIFY_READ_UUID);
                }

                return true;
            }

            @Override
            protected void onServicesInvalidated() {
                // clearData runs before reConnectDev because clearData empties handler; the
                // reverse order would cancel the retry just posted.
                logMsg("onServicesInvalidated");
                isConnectOk = false;
                clearData();
                reConnectDev();
            }

            @Override
            protected void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                isConnectOk = false;
                logMsg("onDeviceDisconnected");
                clearData();
                reConnectDev();
            }
        };
    }

    /**
     * Leaves the notify and battery characteristics, countDownHandler and updateHandler untouched;
     * only handler tasks and per-connection flags are reset.
     */
    private void clearData() {
        writeCharacteristic_b001 = null;
        writeCharacteristic_005 = null;
        needSyncList.clear();
        sendFailCount = 0;
        syncFailCount = 0;
        reSetState();
        devImageList.clear();
        handler.removeCallbacksAndMessages(null);
        isAddLed = false;
        isEdit = false;
        isSomeOldUser = false;
        isSyncOk = false;
        isSyncServer = false;
        isCharging = false;
    }

    /**
     * Writes without response to b001 if present, else to a005; with neither, the data is dropped
     * without error. The Nordic queue keeps write order.
     */
    public void sendData(final byte[] data) {
        if (writeCharacteristic_b001 != null) {
            writeCharacteristic(writeCharacteristic_b001, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                    .done(device -> {
                        logMsg("b001 send==" + HexUtils.bytesToHex(data));
                    })
                    .fail((device, status) -> {
                        log(Log.ERROR, "Failed to set link loss level: " + status);
                    })
                    .enqueue();
        } else if (writeCharacteristic_005 != null) {
            writeCharacteristic(writeCharacteristic_005, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                    .done(device -> {
                        logMsg("A005 send==" + HexUtils.bytesToHex(data));
                    })
                    .fail((device, status) -> {
                        log(Log.ERROR, "Failed to set link loss level: " + status);
                    })
                    .enqueue();
        }
    }

    /**
     * Each non-null notification is logged and fed to dealRevData; exceptions are printed so one
     * bad packet does not break the callback.
     */
    private void setNotifyB002() {
        setNotificationCallback(notifyCharacteristic_b002)
                .with((device, data) -> {
                    if (data.getValue() == null) {
                        return;
                    }
                    try {
                        logMsg("B002 rev data==" + HexUtils.bytesToHex(data.getValue()));
                        //解析数据
                        dealRevData(data.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        enableNotifications(notifyCharacteristic_b002)
                .fail((device, status) -> {
                    log(Log.WARN, "Failed to enable setNotifyCharacteristic (" + status + ")");
                }).enqueue();
    }


    private void setNotifyA6() {
        setNotificationCallback(setNotifyCharacteristic006)
                .with((device, data) -> {
                    if (data.getValue() == null) {
                        return;
                    }
                    try {
                        logMsg("A006 rev data==" + HexUtils.bytesToHex(data.getValue()));
                        //解析数据
                        dealRevData(data.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        enableNotifications(setNotifyCharacteristic006)
                .fail((device, status) -> {
                    log(Log.WARN, "Failed to enable setNotifyCharacteristic (" + status + ")");
                }).enqueue();
    }


    /**
     * The whole value is hex-encoded and parsed base 16: one byte 0x64 gives 100, stored as
     * battery; 0x65 gives 101, read as charging and not stored. A parse failure leaves 0, which is
     * stored.
     */
    private void getBattery() {
        readCharacteristic(getBatteryCharacteristic)
                .with((device, data) -> {
                    if (data.getValue() != null) {
                        int battery = 0;
                        try {
                            battery = Integer.parseInt(HexUtils.bytesToHex(data.getValue()), 16);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        logMsg("getBatteryCharacteristic battery==" + battery);
                        if (battery > 100) {
                            isCharging = true;
                            UpdateLedEvent updateLedEvent = new UpdateLedEvent();
                            EventBus.getDefault().post(updateLedEvent);
                        } else {
                            isCharging = false;
                            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                            if (ledSensorEntity != null) {
                                ledSensorEntity.setBattery(battery);
                                DbUtils.updateLedDev(ledSensorEntity);
                            }
                        }
                    }
                }).fail((device, status) -> log(Log.WARN, "Could not getBatteryCharacteristic characteristic")).enqueue();
    }


    /**
     * Same rule as getBattery for each notification, but without the try/catch around the parse.
     */
    private void notifyBattery() {
        setNotificationCallback(notifyBatteryCharacteristic)
                .with((device, data) -> {
                    if (data.getValue() != null) {
                        int battery = Integer.parseInt(HexUtils.bytesToHex(data.getValue()), 16);
                        logMsg("notifyBatteryCharacteristic battery==" + battery);
                        if (battery > 100) {
                            isCharging = true;
                            UpdateLedEvent updateLedEvent = new UpdateLedEvent();
                            EventBus.getDefault().post(updateLedEvent);
                        } else {
                            isCharging = false;
                            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                            if (ledSensorEntity != null) {
                                ledSensorEntity.setBattery(battery);
                                DbUtils.updateLedDev(ledSensorEntity);
                            }
                        }
                    }
                });

        enableNotifications(notifyBatteryCharacteristic)
                .fail((device, status) -> {
                    log(Log.WARN, "Failed to enable notifyBatteryCharacteristic (" + status + ")");
                }).enqueue();
    }

    /**
     * Forwards to DeviceController's logger so all devices share one log.
     */
    private void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }


    /**
     * Parser state shared by the b002 and a006 callbacks; it persists across notifications, so a
     * frame may arrive split over several packets.
     */
    private int index;
    private final List<Byte> receiveData = new ArrayList<>();
    /**
     * The length byte: counts cid, sid, payload and check byte, but not head, length or end byte.
     */
    private int flameLen;//有效数据长度
    private int curState = 1;
    /**
     * User id the device reported in a 0x0b/0x0d reply; starSync compares it with the logged-in
     * user.
     */
    private int devUserId;


    /**
     * Any exception while parsing resets the state machine so the next 0x01 byte starts a new
     * frame.
     */
    public void dealRevData(byte[] revData) {
        try {
            dealData(revData);
        } catch (Exception e) {
            e.printStackTrace();
            reSetState();

        }
    }

    /**
     * Called after every completed or dropped frame and from clearData.
     */
    public void reSetState() {
        index = 0;
        receiveData.clear();
        curState = state_get_head;
    }

    /**
     * Each state consumes one byte, except state_get_content, which stays until flameLen bytes
     * after the length byte are read.
     */
    private static final int state_get_head = 1;
    private static final int state_get_len = 2;
    private static final int state_get_cid = 3;
    private static final int state_get_sid = 4;
    private static final int state_get_content = 5;
    private static final int state_get_end = 7;

    /**
     * Trace for 01 03 0b 09 cc 04: head sets index 1, length 3 gives index 2, cid 3, sid 4, cc
     * gives index 5 which reaches 3 + 2, then 04 completes the frame. Bytes before a 0x01 are
     * skipped, a zero length drops the frame, and a wrong end byte discards it.
     */
    private void dealData(byte[] revData) {
        for (byte revDatum : revData) {
            int value = revDatum & 0xff;
            switch (curState) {
                case state_get_head:
                    if (value == 0x01) {
                        receiveData.clear();
                        receiveData.add(revDatum);
                        index = 1;
                        curState = state_get_len;
                    }
                    break;
                case state_get_len:
                    index++;
                    flameLen = value;
                    if (flameLen == 0) {
                        reSetState();
                    } else {
                        receiveData.add(revDatum);
                        curState = state_get_cid;
                    }
                    break;
                case state_get_cid:
                    index++;
                    receiveData.add(revDatum);
                    curState = state_get_sid;
                    break;
                case state_get_sid:
                    index++;
                    receiveData.add(revDatum);
                    curState = state_get_content;
                    break;
                case state_get_content:
                    index++;
                    receiveData.add(revDatum);
                    // index counts bytes from the head, so flameLen + 2 means head, length byte
                    // and all flameLen counted bytes have arrived.
                    if (index >= flameLen + 2) {
                        curState = state_get_end;
                    }
                    break;
                case state_get_end:
                    if (value == 0x04) {
                        receiveData.add(revDatum);
                        pairCompleteData(AppUtils.listTobyteArr(receiveData));
                    }
                    reSetState();
                    break;
            }
        }
    }

    /**
     * revDatum is a full frame: [0] head, [1] length, [2] cid, [3] sid, payload from [4], then
     * check byte and 0x04.
     */
    public void pairCompleteData(byte[] revDatum) {

        int cid = revDatum[2] & 0xff;
        int sid = revDatum[3] & 0xff;
        logMsg("cid==" + cid + ",sid==" + sid);
        if (cid == 0x05 && sid == 0x01) {//发送文件
            // Device asks for file data: a big-endian 4-byte offset in [4..7] and a wanted length
            // in [8].
            int offset = ((revDatum[4] & 0xff) << 24) | ((revDatum[5] & 0xff) << 16) | ((revDatum[6] & 0xff) << 8) | revDatum[7] & 0xff;
            int readLen = revDatum[8] & 0xff;//数据的长度
            logMsg("startIndex==" + offset);
            logMsg("offsetLen==" + readLen);
            // Requests outside the current file, or with no file, are ignored; offset equal to the
            // length yields an empty chunk.
            if (sendFileBytes != null && offset >= 0 && offset <= sendFileBytes.length) {
                // With 200 or more bytes left, the requested length is sent, capped at what
                // remains; otherwise the rest is sent. For a 1000-byte file, offset 0 and length
                // 128 sends 128 bytes; offset 900 sends the last 100.
                if (sendFileCount - offset >= 200) {
                    readLen = Math.min(readLen, sendFileBytes.length - offset);
                    byte[] sendData = new byte[readLen];
                    System.arraycopy(sendFileBytes, offset, sendData, 0, readLen);
                    sendAFlame(offset, sendData);
                } else {
                    readLen = Math.min(sendFileCount, sendFileBytes.length) - offset;//剩余发送的数据长度
                    byte[] sendData = new byte[readLen];
                    System.arraycopy(sendFileBytes, offset, sendData, 0, readLen);
                    sendAFlame(offset, sendData);
                }
                // During an upgrade, the chunk that reaches the file end arms sendFileOverTask on
                // updateHandler, which finishes the upgrade if no 0x05/0x02 reply arrives within 5
                // s.
                if (Constant.isUpdating) {
                    if ((offset + readLen) == sendFileCount) {
                        updateHandler.removeCallbacks(sendFileOverTask);
                        updateHandler.postDelayed(sendFileOverTask, 5000);
                        logMsg("send file over");
                    }
                }
            }
        } else if (cid == 0x05 && sid == 0x02) {//传输文件结束应答
            // Transfer-finished reply: it resets the retry count and stops the per-frame timeout.
            sendFailCount = 0;
            handler.removeCallbacks(sendFileTimeOutTask);
            // Upgrade end, same steps as sendFileOverTask: clear the flag, reset deviceUpdate,
            // clear handler, hand the address to LedController.delDev and post
            // LedUpgradeReconnectEvent.
            if (Constant.isUpdating) {
                updateHandler.removeCallbacks(sendFileOverTask);
                Constant.isUpdating = false;
                long costTime = System.currentTimeMillis() - startTime;
                float f = costTime / 1000.0f;
                logMsg("升级消耗时长==" + f + "s");
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setDeviceUpdate(0);
                    DbUtils.updateLedDev(ledSensorEntity);
                }
                handler.removeCallbacksAndMessages(null);
                LedController.delDev(macAddress);
                LedUpgradeReconnectEvent ledUpgradeReconnectEvent = new LedUpgradeReconnectEvent();
                ledUpgradeReconnectEvent.setMac(macAddress);
                ledUpgradeReconnectEvent.setProductNo(productNo);
                EventBus.getDefault().post(ledUpgradeReconnectEvent);
            } else {
                logMsg("isAddLed==" + isAddLed);
                logMsg("isEdit==" + isEdit);
                // A file added through addLedToDev becomes the shown image: play mode 1 at opPos
                // in the database and on the device, then mode 11 via setCobMode.
                if (isAddLed) {//文件添加成功
                    isAddLed = false;
                    LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                    if (ledSensorEntity != null) {
                        ledSensorEntity.setPlayMode(1);
                        ledSensorEntity.setShowPos(opPos);
                        DbUtils.updateLedDev(ledSensorEntity);
                        LedController.setShowMode(macAddress, 1, opPos);
                    }
                    UpdateDevLedEvent devLedEvent = new UpdateDevLedEvent();
                    EventBus.getDefault().post(devLedEvent);

                    setCobMode(11);
                } else if (isEdit) {//文件修改成功
                    isEdit = false;
                    RxHelper.updateLedSync(image_id);
                    LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                    if (ledSensorEntity != null) {
                        if (ledSensorEntity.getPlayMode() == 1) {
                            if (ledSensorEntity.getShowPos() == opPos) {
                                LedController.setShowMode(macAddress, 1, opPos);
                            }
                        }
                    }
                    setCobMode(11);
                }
                // During sync, each finished transfer marks the head of needSyncList as synced,
                // removes it and starts the next; the add and edit branches above set their flags
                // to false, so sync transfers land only here.
                if (needSyncList.size() > 0) {//同步完成后，每次都发送一条数据
                    RxHelper.updateLedSync(needSyncList.get(0).getImgId());
                    needSyncList.remove(0);
                    syncOneByOne();
                }
            }

        } else if (cid == 0x05 && sid == 0x03) {//应答设备状态
            // The top bit of the state byte is masked off; 0 is normal mode and 1 is upgrade mode
            // entered.
            int state = revDatum[4] & 0x7f;
            logMsg("state==" + state);
            handler.removeCallbacks(readDevStateTask);
            switch (state) {
                case 0: {
                    LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                    if (ledSensorEntity != null) {
                        this.state = 1;
                        ledSensorEntity.setDeviceUpdate(0);
                        ledSensorEntity.setPlayImageUrl(null);
                        ledSensorEntity.setIsLongNotConnect(false);
                        DbUtils.updateLedDev(ledSensorEntity);
                    }
                    // Firmware version from bytes [5..7] as major.minor.patch, e.g. 01 02 0a
                    // becomes 1.2.10.
                    int i3 = revDatum[5] & 0xff;
                    int i2 = revDatum[6] & 0xff;
                    int i1 = revDatum[7] & 0xff;
                    String version = i3 + "." + i2 + "." + i1;
                    logMsg("bleVersion==" + version);
                    LedSensorEntity ledSensorEntity1 = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                    if (ledSensorEntity1 != null) {
                        ledSensorEntity1.setVersion(version);
                        DbUtils.updateLedDev(ledSensorEntity1);
                    }

                    // After notifyDev, the settings queries and syncData are sent 2 s later on
                    // handler, so clearData during that wait drops the whole batch.
                    notifyDev();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryDevSn();
                            queryBrake();
                            queryAutoSleep();
                            queryShowMode();
                            queryRideDataShow();
                            queryShowTurn();
                            queryOffSync();

                            queryCobMode();
                            queryRadarLightMode();
                            queryRadarEnable();

                            // Sent last; queryFileSort's 0x0b/0x0a reply continues the sync chain.
                            syncData();
                        }
                    }, 2000);
                }
                break;
                case 1: {//进入升级模式成功
                    // Only acted on while Constant.isUpdating; the firmware file Led.bin in
                    // external files is sent with file type 2, and nothing is sent if it cannot be
                    // read.
                    if (Constant.isUpdating) {
                        LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                        if (ledSensorEntity != null) {
                            ledSensorEntity.setDeviceUpdate(1);
                            DbUtils.updateLedDev(ledSensorEntity);
                        }
                        byte[] data = AppUtils.getBytesByFile(FileUtil.getExternalFilesDir() + File.separator + "Led.bin");
                        if (data != null) {
                            upgradeLed("Led.bin", data);
                        }
                    }
                }
                break;
            }
        } else if (cid == 0x0b && sid == 0x03) {//应答脉冲刹车状态
            // The brake setting byte is stored as is; every reply below writes to the same device
            // row.
            int smartAeb = revDatum[4] & 0xff;
            logMsg("setSmartAeb==" + smartAeb);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setSmartAeb(smartAeb);
                DbUtils.updateLedDev(ledSensorEntity);
            }
        } else if (cid == 0x0b && sid == 0x07) {//sn
            // Length byte [4] clamped to the bytes after index 4: a 15-byte frame with length 8
            // copies 8 bytes, with length 200 copies 10, so a wrong length cannot read past the
            // array.
            int len = Math.max(0, Math.min(revDatum[4] & 0xff, revDatum.length - 5));
            byte[] sn = new byte[len];
            System.arraycopy(revDatum, 5, sn, 0, len);
            String sn_data = AppUtils.fromBytes(sn);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setSerialNum(sn_data);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            logMsg("serialNum==" + sn_data);
            //同步数据
            WorkUtils.syncLedWork(macAddress);
        } else if (cid == 0x0b && sid == 0x08) {//数据显示
            // Only byte [5] is decoded, through AppUtils.getBits at positions 0 to 6, the layout
            // setRideDataShow writes into its second data byte.
            int da = revDatum[5] & 0xff;
            logMsg("da==" + da);
            byte[] dataShow = new byte[7];
            dataShow[0] = (byte) AppUtils.getBits(da, 0, 1);
            dataShow[1] = (byte) AppUtils.getBits(da, 1, 1);
            dataShow[2] = (byte) AppUtils.getBits(da, 2, 1);
            dataShow[3] = (byte) AppUtils.getBits(da, 3, 1);
            dataShow[4] = (byte) AppUtils.getBits(da, 4, 1);
            dataShow[5] = (byte) AppUtils.getBits(da, 5, 1);
            dataShow[6] = (byte) AppUtils.getBits(da, 6, 1);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setDataShow(dataShow);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            logMsg("dataShow==" + Arrays.toString(dataShow));
        } else if (cid == 0x0b && sid == 0x09) {//自动休眠
            // Big-endian 4-byte value, the same layout setAutoSleep sends.
            int sleepTime = ((revDatum[4] & 0xff) << 24) | ((revDatum[5] & 0xff) << 16) | ((revDatum[6] & 0xff) << 8) | (revDatum[7] & 0xff);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setAutoSleep(sleepTime);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            logMsg("sleepTime==" + sleepTime);
        } else if (cid == 0x0b && sid == 0x0a) {//应答当前存储文件
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            // Six bytes is a frame with no payload (head, length, cid, sid, check, end), meaning
            // no stored files.
            if (revDatum.length <= 6) {
                if (ledSensorEntity != null) {
                    ledSensorEntity.setFileArr(null);
                    DbUtils.updateLedDev(ledSensorEntity);
                }
            } else {
                byte[] fileArr = new byte[10];
                // Skips [4] and copies ten order bytes from [5]; a frame shorter than 15 bytes
                // throws, which dealRevData catches by resetting the parser.
                System.arraycopy(revDatum, 5, fileArr, 0, 10);
                if (ledSensorEntity != null) {
                    ledSensorEntity.setFileArr(fileArr);
                    DbUtils.updateLedDev(ledSensorEntity);
                }
                logMsg("fileArr==" + Arrays.toString(fileArr));
            }
            //查询当前设备位置的图片id
            queryImageId();
        } else if (cid == 0x0b && sid == 0x0b) {//自定义文件显示位置
            // Mode in [4] and position in [8], matching the five data bytes setShowMode writes.
            int showMode = revDatum[4] & 0xff;
            int showPos = revDatum[8] & 0xff;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setPlayMode(showMode);
                ledSensorEntity.setShowPos(showPos);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            logMsg("showMode==" + showMode);
            logMsg("showPos==" + showPos);
        } else if (cid == 0x0b && sid == 0x0c) {//脉冲转向状态
            int smartTurn = revDatum[4] & 0xff;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setSmartTurn(smartTurn);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            logMsg("setSmartTurn==" + smartTurn);
        } else if (cid == 0x0b && sid == 0x0d) {//设备用户信息
            // Cancels the syncTask timeout armed by queryUserId and moves the chain to the server
            // image request.
            devUserId = ((revDatum[4] & 0xff) << 24) | ((revDatum[5] & 0xff) << 16) | ((revDatum[6] & 0xff) << 8) | (revDatum[7] & 0xff);
            logMsg("devUserId==" + devUserId);
            handler.removeCallbacks(syncTask);
            getLedImageData(macAddress);
        } else if (cid == 0x0b && sid == 0x0e) {//当前存储文件id
            devImageList.clear();
            // The count byte is only logged; ids are read in steps of four from [5] up to the
            // check byte, so a 15-byte frame yields ids at [5] and [9].
            int len = revDatum[4] & 0xff;
            logMsg("len==" + len);
            if (revDatum.length > 8) {
                for (int i1 = 5; i1 < revDatum.length - 2; i1 = i1 + 4) {
                    int image_id = ((revDatum[i1] & 0xff) << 24) | ((revDatum[i1 + 1] & 0xff) << 16)
                            | ((revDatum[i1 + 2] & 0xff) << 8) | (revDatum[i1 + 3] & 0xff);
                    devImageList.add(image_id);
                }
            }
            logMsg("devImageList==" + devImageList);
            // Sent after every image-id reply, so the user-id step always follows.
            queryUserId();
        } else if (cid == 0x0b && sid == 0x0f) {//应答设备频繁离线
            int offSync = revDatum[4] & 0xff;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setOffSync(offSync);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            logMsg("setOffSync==" + offSync);
        } else if (cid == 0x0d && sid == 0x00) {//应答脉冲图片显示位置
            // Position reply: stores mode and position and sets cobMode to 11 locally without
            // sending a command.
            int showMode = revDatum[4] & 0xff;
            logMsg("showMode==" + showMode);
            int showPos = revDatum[5] & 0xff;
            logMsg("showPos==" + showPos);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setPlayMode(showMode);
                ledSensorEntity.setShowPos(showPos);
                DbUtils.updateLedDev(ledSensorEntity);
            }
            cobMode = 11;
            EventBus.getDefault().post(new UpdateLedEvent());
        } else if (cid == 0x0d && sid == 0x02) {//雷达检测信息
            // Five raw bytes with a local timestamp are posted as RadarDetectionInfo; nothing is
            // written to the database.
            int carNo = revDatum[4] & 0xff;
            int warnLev = revDatum[5] & 0xff;
            int warnPos = revDatum[6] & 0xff;
            int warnSpeed = revDatum[7] & 0xff;
            int warnDistance = revDatum[8] & 0xff;
            RadarDetectionInfo radarDetectionInfo = new RadarDetectionInfo();
            radarDetectionInfo.setCarNo(carNo);
            radarDetectionInfo.setWarnLev(warnLev);
            radarDetectionInfo.setWarnPos(warnPos);
            radarDetectionInfo.setWarnSpeed(warnSpeed);
            radarDetectionInfo.setWarnDistance(warnDistance);
            radarDetectionInfo.setTimeStamp(System.currentTimeMillis());
            EventBus.getDefault().post(radarDetectionInfo);
            logMsg(radarDetectionInfo.toString());
        } else if (cid == 0x0b && sid == 0x01) {//查询脉冲图片显示位置
            // The replies to queryCobMode, queryRadarLightMode and queryRadarEnable only update
            // the cached field and post UpdateLedEvent.
            cobMode = revDatum[4] & 0xff;
            logMsg("cobMode==" + cobMode);
            EventBus.getDefault().post(new UpdateLedEvent());
        } else if (cid == 0x0b && sid == 0x02) {//查询雷达灯光模式
            radarLightMode = revDatum[4] & 0xff;
            logMsg("radarLightMode==" + radarLightMode);
            EventBus.getDefault().post(new UpdateLedEvent());
        } else if (cid == 0x0b && sid == 0x10) {//查询雷达开关
            radarEnable = revDatum[4] & 0xff;
            logMsg("radarEnable==" + radarEnable);
            EventBus.getDefault().post(new UpdateLedEvent());
        }
    }

    /**
     * Shared 5 s timeout for file frames, the user-id query and the device-state read.
     */
    private final int timeOut = 5 * 1000;

    /**
     * 发送文件超时
     */
    private final Runnable sendFileTimeOutTask = new Runnable() {
        // Restarted by every file header and frame; if it fires while connected, the whole file is
        // sent again from the header up to three times, after which handler is cleared and the
        // transfer is abandoned.
        @Override
        public void run() {
            if (isConnectOk) {
                logMsg("文件下发超时，sendFailCount==" + sendFailCount);
                if (sendFailCount >= 3) {
                    sendFailCount = 0;
                    handler.removeCallbacksAndMessages(null);
                } else {
                    sendFailCount++;
                    sendFileToDev(sendFileType, sendName, sendFileBytes);
                }
            }
        }
    };

    /**
     * 同步指令
     */
    private final Runnable syncTask = new Runnable() {
        // Fires 5 s after queryUserId without a 0x0b/0x0d reply; below three failures it restarts
        // the chain with syncData, otherwise it clears handler and disconnects.
        @Override
        public void run() {
            if (syncFailCount >= 3) {
                syncFailCount = 0;
                handler.removeCallbacksAndMessages(null);
                disconnect().enqueue();
            } else {
                syncData();
            }
        }
    };

    /**
     * 读取设备状态
     */
    private final Runnable readDevStateTask = new Runnable() {
        @Override
        public void run() {
            readDevState();
        }
    };

    /**
     * Entry point of the sync chain; it only asks for the file order and relies on the replies to
     * continue.
     */
    private void syncData() {
        queryFileSort();
    }

    /**
     * devImageList holds image ids the device reported; needSyncList holds local images still to
     * send, head first. Both are cleared in clearData.
     */
    private List<Integer> devImageList = new ArrayList<>();
    private List<LedImageEntity> needSyncList = new ArrayList<>();

    /**
     * 从服务器获取当前用户的绑定设备车灯图片
     */
    public void netSyncData() {
        // Skipped once server data was applied for this connection; otherwise sync status is shown
        // as pending and the chain restarts from the file order.
        logMsg("isSyncServer==" + isSyncServer);
        if (isSyncServer) {
            return;
        }
        isSyncOk = false;
        UpdateLedEvent ledEvent = new UpdateLedEvent();
        EventBus.getDefault().post(ledEvent);
        queryFileSort();
    }

    public boolean isSyncOk() {
        return isSyncOk;
    }

    /**
     * 同步本地图片数据到光感车灯
     */
    public void syncLocalDataToDev() {
        // Rebuilds the device's order and id tables from the local image rows after all transfers
        // are done.
        List<LedImageEntity> ledImageEntities = DbUtils.queryLedImage(macAddress, UserInfoHelper.getInstance().getUserId());
        if (ledImageEntities != null && ledImageEntities.size() > 0) {
            List<String> fileSortList = new ArrayList<>();
            for (LedImageEntity ledImageEntity : ledImageEntities) {
                fileSortList.add(String.valueOf(ledImageEntity.getLocat()));
            }
            sortFile(fileSortList);

            // Takes the first UTF-8 byte of each position string, one byte for positions 0 to 9,
            // and pads to ten slots with 0xff, mirroring the payload sortFile sends.
            byte[] file_id = new byte[10];
            for (int i = 0; i < 10; i++) {
                if (i < fileSortList.size()) {
                    byte[] data = fileSortList.get(i).getBytes(StandardCharsets.UTF_8);
                    file_id[i] = data[0];
                } else {
                    file_id[i] = (byte) 0xff;
                }
            }
            //更新保存文件排序
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setFileArr(file_id);
                DbUtils.updateLedDev(ledSensorEntity);
            }

            List<Integer> imageList = new ArrayList<>();

            // For each slot 0 to 9, the image id whose position matches or -1: images at 0 and 3
            // with ids 5 and 7 give [5, -1, -1, 7, -1, ...].
            for (int i = 0; i < 10; i++) {
                int image_id = -1;
                for (LedImageEntity ledImageEntity : ledImageEntities) {
                    if (i == ledImageEntity.getLocat()) {
                        image_id = ledImageEntity.getImgId();
                        break;
                    }
                }
                if (image_id == -1) {
                    imageList.add(image_id);
                } else {
                    imageList.add(image_id);
                }
            }

            //更新图片id
            setImageId(imageList);

        }
        logMsg("syncLocalDataToDev");
        // Marked done even when there are no local images.
        isSyncOk = true;
    }

    /**
     * Asks the server for this device's images; a non-empty list replaces the local rows, while an
     * empty list, null or failure syncs whatever is stored locally.
     */
    private void getLedImageData(String mac) {
        QueryDevLedImageRequest request = new QueryDevLedImageRequest();
        request.setMac(mac);
        request.setSession(UserInfoHelper.getInstance().getSession());
        // productNo must be a decimal string, or parseInt throws NumberFormatException.
        request.setTailLightNum(Integer.parseInt(productNo));
        RetrofitUtils.getApiUrl()
                .selectTailLightData(request)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<List<DevLedImageInfo>>() {
                    @Override
                    public void onSuccess(List<DevLedImageInfo> successData) {
                        if (successData != null) {
                            if (successData.size() == 0) {//同步本地数据到设备中
                                starSync();
                            } else {
                                // Setting this makes later netSyncData calls return early until
                                // clearData resets it.
                                isSyncServer = true;
                                DbUtils.clearLedImage(mac, UserInfoHelper.getInstance().getUserId());
                                List<LedImageEntity> imageEntityList = new ArrayList<>();
                                for (DevLedImageInfo devLedImageInfo : successData) {
                                    LedImageEntity ledImageEntity = new LedImageEntity();
                                    ledImageEntity.setMacAddress(mac);
                                    ledImageEntity.setUserId(UserInfoHelper.getInstance().getUserId());
                                    ledImageEntity.setImgData(devLedImageInfo.getImgData());
                                    ledImageEntity.setWeight(devLedImageInfo.getWeight());
                                    ledImageEntity.setImgUrl(devLedImageInfo.getImgUrl());
                                    ledImageEntity.setImgId(devLedImageInfo.getImgId());
                                    ledImageEntity.setLed_id(devLedImageInfo.getId());
                                    ledImageEntity.setUpdateStatus(devLedImageInfo.getUpdateStatus());
                                    ledImageEntity.setLocat(devLedImageInfo.getLocat());
                                    imageEntityList.add(ledImageEntity);
                                }
                                DbUtils.saveLedImage(imageEntityList);
                                UpdateDevLedEvent devLedEvent = new UpdateDevLedEvent();
                                EventBus.getDefault().post(devLedEvent);
                                starSync();
                            }
                        } else {//同步本地数据到设备中
                            starSync();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, int statusCode) {
                        isSyncServer = false;
                        starSync();
                    }
                });
    }

    /**
     * Builds needSyncList from local images, then starts the transfers; with no local images it
     * goes straight to the final step.
     */
    private void starSync() {
        List<LedImageEntity> ledImageEntities = DbUtils.queryLedImage(macAddress, UserInfoHelper.getInstance().getUserId());
        if (ledImageEntities != null && ledImageEntities.size() > 0) {
            // Same user: an image is skipped only if the device holds its id and updateStatus is
            // not 1. Device [5, 7] with local id 5 status 0, id 7 status 1 and id 9 sends 7 and 9.
            if (devUserId == UserInfoHelper.getInstance().getUserId()) {//之前的用户
                isSomeOldUser = true;
                for (LedImageEntity ledImageEntity : ledImageEntities) {
                    boolean isHasFiles = false;
                    for (int i = 0; i < devImageList.size(); i++) {
                        if (devImageList.get(i) == ledImageEntity.getImgId()) {
                            if (ledImageEntity.getUpdateStatus() != 1) {
                                isHasFiles = true;//设备中存在相同ID且无需更新的数据，不需要重新下发
                            }
                            break;//有相同的id则跳出循环
                        }
                    }
                    if (!isHasFiles) {
                        needSyncList.add(ledImageEntity);
                    }
                }
            } else {//不是之前的用户，全部同步到设备中
                isSomeOldUser = false;
                for (LedImageEntity ledImageEntity : ledImageEntities) {
                    needSyncList.add(ledImageEntity);
                }
            }
        }
        syncOneByOne();
    }

    /**
     * Sends the head of needSyncList; once empty it fixes the show position, sends the user id and
     * the final order and id tables.
     */
    private void syncOneByOne() {
        logMsg("needSyncList==" + needSyncList.size());
        if (needSyncList.size() == 0) {//同步完成后，发送设备同步数据时不需要一条一条发送
            int showPos = 0;
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
            if (ledSensorEntity != null) {
                showPos = ledSensorEntity.getShowPos();
            }
            List<LedImageEntity> list = DbUtils.queryLedImage(macAddress, UserInfoHelper.getInstance().getUserId());
            if (list != null && list.size() > 0) {
                int pos = -1;
                for (LedImageEntity imageEntity : list) {
                    if (imageEntity.getLocat() == showPos) {
                        pos = imageEntity.getLocat();
                        break;
                    }
                }
                // The stored show position holds no image, so in play mode 1 the first image's
                // position is used instead.
                if (pos == -1) {//当前显示位置没有图片，则使用第一张图片的位置
                    ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                    if (ledSensorEntity != null) {
                        if (ledSensorEntity.getPlayMode() == 1) {//自定义图片模式
                            ledSensorEntity.setShowPos(list.get(0).getLocat());
                            DbUtils.updateLedDev(ledSensorEntity);
                            LedController.setShowMode(macAddress, 1, list.get(0).getLocat());//设置显示模式
                        }
                    }
                    UpdateDevLedEvent devLedEvent = new UpdateDevLedEvent();
                    EventBus.getDefault().post(devLedEvent);
                } else {
                    // The same user keeps the current position; a different user gets the first
                    // image's position. Both apply only in play mode 1.
                    if (isSomeOldUser) {//之前的用户，保持当前显示位置
                        ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                        if (ledSensorEntity != null) {
                            if (ledSensorEntity.getPlayMode() == 1) {
                                ledSensorEntity.setShowPos(pos);
                                DbUtils.updateLedDev(ledSensorEntity);
                                LedController.setShowMode(macAddress, 1, pos);
                            }
                        }
                        UpdateDevLedEvent devLedEvent = new UpdateDevLedEvent();
                        EventBus.getDefault().post(devLedEvent);
                    } else {
                        ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                        if (ledSensorEntity != null) {
                            if (ledSensorEntity.getPlayMode() == 1) {
                                ledSensorEntity.setShowPos(list.get(0).getLocat());
                                DbUtils.updateLedDev(ledSensorEntity);
                                LedController.setShowMode(macAddress, 1, list.get(0).getLocat());
                            }
                        }
                        UpdateDevLedEvent devLedEvent = new UpdateDevLedEvent();
                        EventBus.getDefault().post(devLedEvent);
                    }
                }
            }
            // Sent after the transfers, so a later connect can compare the device's user id with
            // the logged-in user.
            setUserId((int) UserInfoHelper.getInstance().getUserId());
            syncLocalDataToDev();
            return;
        }
        // Each transfer's 0x05/0x02 reply removes this head and calls back here.
        downloadLedImage(needSyncList.get(0));
    }

    private void downloadLedImage(LedImageEntity ledImageEntity) {
        // Downloads are cached per user under download_led, keyed by the image row id, so a cached
        // file skips the network.
        String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "download_led" + File.separator + ledImageEntity.getId();
        File cacheFile = new File(path);
        if (cacheFile.exists()) {
            byte[] bytes = AppUtils.getBytesByFile(cacheFile.getAbsolutePath());
            String name = String.valueOf(ledImageEntity.getLocat());
            if (bytes != null) {
                isEdit = false;
                isAddLed = false;
                // The first file byte gets its top bit set before sending; addLedToDev and
                // updateLedToDev send bytes without this change.
                bytes[0] |= 0x01 << 7;
                if (productNo.equals("10601")) {
                    sendFileToDev(9, name, bytes);
                } else {
                    sendFileToDev(10, name, bytes);
                }
            }
        } else {
            RetrofitUtils.downloadUrl(ledImageEntity.getImgData())
                    .execute(path, new FileDownloadCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            byte[] bytes = AppUtils.getBytesByFile(result.getAbsolutePath());
                            String name = String.valueOf(ledImageEntity.getLocat());
                            if (bytes != null) {
                                isEdit = false;
                                isAddLed = false;
                                bytes[0] |= 0x01 << 7;
                                if (productNo.equals("10601")) {
                                    sendFileToDev(9, name, bytes);
                                } else {
                                    sendFileToDev(10, name, bytes);
                                }
                            }
                        }

                        @Override
                        public void onFail(Throwable errorMsg) {
                            // A failed download drops the image from the list and moves on, so one
                            // bad URL does not stop the sync.
                            needSyncList.remove(ledImageEntity);
                            syncOneByOne();
                        }

                        @Override
                        public void onProgress(long progress, long total) {

                        }
                    });
        }
    }

    /**
     * Flags the transfer as an add, so the 0x05/0x02 reply makes opPos the shown position; the
     * file name is the position as a string.
     */
    public void addLedToDev(int opPos, byte[] bytes) {
        isAddLed = true;
        this.opPos = opPos;
        if (productNo.equals("10601")) {
            sendFileToDev(9, String.valueOf(opPos), bytes);
        } else {
            sendFileToDev(10, String.valueOf(opPos), bytes);
        }
    }

    /**
     * Flags the transfer as an edit, so the 0x05/0x02 reply reports image_id as synced.
     */
    public void updateLedToDev(int image_id, int opPos, byte[] bytes) {
        logMsg("updateLedToDev==");
        isEdit = true;
        this.image_id = image_id;
        this.opPos = opPos;
        if (productNo.equals("10601")) {
            sendFileToDev(9, String.valueOf(opPos), bytes);
        } else {
            sendFileToDev(10, String.valueOf(opPos), bytes);
        }
    }


    /**
     * 发送文件
     */
    public void sendFileToDev(int type, String name, byte[] data) {
        // Sends only the header; data follows in sendAFlame as the device asks. For name "3" the
        // payload is type, 4-byte size, 4-byte CRC32, name length 1 and "3", so the frame is 01 0e
        // 05 00, those 11 bytes, check, 04.
        sendFileCount = data.length;
        sendFileBytes = data;
        sendName = name;
        sendFileType = type;
        logMsg("sendName==" + sendName);
        logMsg("sendFileType==" + sendFileType);
        logMsg("sendFileCount==" + sendFileCount);
        CrcCalculator crcCalc = new CrcCalculator(Crc32.Crc32);
        // CRC-32 of the whole file, written big-endian after the size.
        long crc32 = crcCalc.Calc(data, 0, data.length);
        byte[] fileName = name.getBytes(StandardCharsets.UTF_8);
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) type);
        cmdData.add((byte) ((sendFileCount >> 24) & 0xff));
        cmdData.add((byte) ((sendFileCount >> 16) & 0xff));
        cmdData.add((byte) ((sendFileCount >> 8) & 0xff));
        cmdData.add((byte) (sendFileCount & 0xff));
        cmdData.add((byte) ((crc32 >> 24) & 0xff));
        cmdData.add((byte) ((crc32 >> 16) & 0xff));
        cmdData.add((byte) ((crc32 >> 8) & 0xff));
        cmdData.add((byte) (crc32 & 0xff));
        cmdData.add((byte) fileName.length);
        for (byte fileNameEntry : fileName) {
            cmdData.add(fileNameEntry);
        }
        List<Byte> sendData = new ArrayList<>();
        // cid and sid go to the front before the check byte is appended, so the check covers cid
        // through the name.
        cmdData.add(0, (byte) 0x05);
        cmdData.add(1, (byte) 0x00);
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        sendData.addAll(cmdData);
        // The length byte counts cid through check byte; it is inserted after the check so it is
        // not covered.
        sendData.add(0, (byte) (cmdData.size() & 0xff));
        sendData.add(0, (byte) 0x01);
        sendData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(sendData));


        // Starts the 5 s window for the device's first offset request.
        handler.removeCallbacks(sendFileTimeOutTask);
        handler.postDelayed(sendFileTimeOutTask, timeOut);
    }

    /**
     * Progress is the end of this chunk over the file length: start 0 with 128 bytes of 1000 gives
     * 12 (12.8 truncated); start 900 with 100 bytes gives 100.
     */
    public void sendAFlame(int startIndex, byte[] data) {
        if (sendFileCount != 0) {
            LedFileSendEvent event = new LedFileSendEvent();
            int offset = startIndex + data.length;
            int progress = (int) ((offset * 1.0f / sendFileCount) * 100);
            logMsg("progress==" + progress);
            event.setProgress(progress);
            event.setTotal(sendFileCount);
            event.setCur(offset);
            EventBus.getDefault().post(event);
        }

        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) ((startIndex >> 24) & 0xff));
        cmdData.add((byte) ((startIndex >> 16) & 0xff));
        cmdData.add((byte) ((startIndex >> 8) & 0xff));
        cmdData.add((byte) (startIndex & 0xff));
        // One byte for the chunk length, so chunks must stay under 256 bytes; the device asks for
        // lengths in one byte too.
        cmdData.add((byte) (data.length & 0xff));
        for (byte datum : data) {
            cmdData.add(datum);
        }
        List<Byte> sendData = new ArrayList<>();
        cmdData.add(0, (byte) 0x05);
        cmdData.add(1, (byte) 0x01);
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        sendData.addAll(cmdData);
        sendData.add(0, (byte) (cmdData.size() & 0xff));
        sendData.add(0, (byte) 0x01);
        sendData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(sendData));

        // Each frame restarts the timeout, so it fires only when the device stops asking for 5 s.
        handler.removeCallbacks(sendFileTimeOutTask);
        handler.postDelayed(sendFileTimeOutTask, timeOut);
    }

    /**
     * Splits a frame with AppUtils.splitByteArray at 20 bytes and writes the pieces in order; a
     * 47-byte frame goes out as 20, 20 and 7.
     */
    public void sendDataToDevice(byte[] data) {
        for (byte[] bytePack : AppUtils.splitByteArray(data, 20)) {
            sendData(bytePack);
        }
    }


    /**
     * isDelDev is set before disconnecting, so the disconnect callback's reConnectDev posts no
     * retry.
     */
    public void delDev() {
        isDelDev = true;
        handler.removeCallbacksAndMessages(null);
        disconnect().enqueue();
        countDownHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 查询自动休眠
     */
    public void queryAutoSleep() {
        // Smallest frame: cid, sid and check give length 3, so 01 03 0b 09 check 04. Query
        // commands use cid 0x0b, setters 0x06.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x09);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 设置自动休眠
     */
    public void setAutoSleep(int sleepTime) {
        // Big-endian 4-byte value; the 0x0b/0x09 reply is parsed the same way.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x09);//sid
        cmdData.add((byte) ((sleepTime >> 24) & 0xff));//数据域
        cmdData.add((byte) ((sleepTime >> 16) & 0xff));//数据域
        cmdData.add((byte) ((sleepTime >> 8) & 0xff));//数据域
        cmdData.add((byte) (sleepTime & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 查询设备用户信息
     */
    public void queryUserId() {
        // Arms syncTask: without a 0x0b/0x0d reply in 5 s, the chain restarts or, after three
        // failures, the link is dropped.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x0d);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));

        handler.removeCallbacks(syncTask);
        handler.postDelayed(syncTask, timeOut);
    }

    /**
     * 发送当前用户信息
     */
    public void setUserId(int userId) {
        // The logged-in user id, big-endian, later returned by queryUserId.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x0d);//sid
        cmdData.add((byte) ((userId >> 24) & 0xff));//数据域
        cmdData.add((byte) ((userId >> 16) & 0xff));//数据域
        cmdData.add((byte) ((userId >> 8) & 0xff));//数据域
        cmdData.add((byte) (userId & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 恢复设备默认设置
     */
    public void reSet() {
        // Fixed one-byte payload 0; there is no reply handler for this command.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0c);//cid
        cmdData.add((byte) 0x01);//sid
        cmdData.add((byte) 0x00);//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 删除文件
     */
    public void delFile(String... positions) {
        // Count byte, then the UTF-8 bytes of each position; single-digit positions make one byte
        // each.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0c);//cid
        cmdData.add((byte) 0x02);//sid
        cmdData.add((byte) positions.length);//数据域
        for (String string : positions) {
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            for (byte aByte : bytes) {
                cmdData.add(aByte);//数据域
            }
        }
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 删除所有文件
     */
    public void delAllFile() {
        // Same frame as delFile with positions "0" to "9", so the count byte is 10.
        List<String> positions = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            positions.add(String.valueOf(i));
        }

        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0c);//cid
        cmdData.add((byte) 0x02);//sid
        cmdData.add((byte) positions.size());//数据域
        for (String string : positions) {
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            for (byte aByte : bytes) {
                cmdData.add(aByte);//数据域
            }
        }
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 自定义文件显示位置
     *
     * @param showMode 显示模式，1：自定义文件模式
     * @param showPos  0~9文件展示位置
     */
    public void setShowMode(int showMode, int showPos) {
        // Three zero bytes sit between mode and position, so the position lands at payload offset
        // 4, where the 0x0b/0x0b reply reads it.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x0b);//sid
        cmdData.add((byte) showMode);//数据域
        cmdData.add((byte) 0x00);//数据域
        cmdData.add((byte) 0x00);//数据域
        cmdData.add((byte) 0x00);//数据域
        cmdData.add((byte) showPos);//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 自定义文件显示位置
     */
    public void queryShowMode() {
        // Reply 0x0b/0x0b stores mode and position in the device row.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x0b);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 脉冲转向状态
     */
    public void setSmartTurn(int smartTurn) {
        // One byte, masked to its low eight bits; reply 0x0b/0x0c stores it.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x0c);//sid
        cmdData.add((byte) (smartTurn & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 脉冲转向状态
     */
    public void queryShowTurn() {
        // Reply 0x0b/0x0c updates smartTurn in the device row.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x0c);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 脉冲刹车状态
     */
    public void setSmartAeb(int smartAeb) {
        // Setting byte followed by two fixed 0x01 bytes; reply 0x0b/0x03 reads only the first.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x03);//sid
        cmdData.add((byte) (smartAeb & 0xff));//数据域
        cmdData.add((byte) 0x01);//数据域
        cmdData.add((byte) 0x01);//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 设置频繁离线
     */
    public void setOffSync(int offSync) {
        // Reply 0x0b/0x0f reads this byte back into offSync.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x0f);//sid
        cmdData.add((byte) (offSync & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 设置cob模式
     */
    public void setCobMode(int cobMode) {
        // Caches the mode and notifies listeners right after queuing the write, without waiting
        // for a reply.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x01);//sid
        cmdData.add((byte) (cobMode & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));

        this.cobMode = cobMode;
        EventBus.getDefault().post(new UpdateLedEvent());
    }

    /**
     * Updates cache and listeners only, for when the device already holds the mode.
     */
    public void setCobModeNoCmd(int cobMode) {
        this.cobMode = cobMode;
        EventBus.getDefault().post(new UpdateLedEvent());
    }

    /**
     * 设置雷达灯光模式
     */
    public void setRadarLightMode(int radarLightMode) {
        // Cached and announced right away like setCobMode.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x02);//sid
        cmdData.add((byte) (radarLightMode & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));

        this.radarLightMode = radarLightMode;
        EventBus.getDefault().post(new UpdateLedEvent());
    }

    /**
     * 设置雷达开关
     */
    public void setRadarEnable(int radarEnable) {
        // Cached and announced right away like setCobMode.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x10);//sid
        cmdData.add((byte) (radarEnable & 0xff));//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));

        this.radarEnable = radarEnable;
        EventBus.getDefault().post(new UpdateLedEvent());
    }


    /**
     * 查询脉冲刹车状态
     */
    public void queryBrake() {
        // Reply 0x0b/0x03 stores smartAeb.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x03);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 自定义显示数据显示
     */
    public void setRideDataShow(byte[] data) {
        // data needs at least seven entries of 0 or 1. The first byte is 0x80 if any entry is
        // positive, else 0; the second packs entries 0 to 6 into bits 0 to 6, so [1,0,1,0,0,0,0]
        // gives 0x80 and 0x05.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x08);//sid
        byte d1 = 0;
        for (byte datum : data) {
            if (datum > 0) {
                d1 = (byte) (0x01 << 7);
                break;
            }
        }
        cmdData.add(d1);//数据域

        byte d2 = 0;

        d2 |= data[0];
        d2 |= data[1] << 1;
        d2 |= data[2] << 2;
        d2 |= data[3] << 3;
        d2 |= data[4] << 4;
        d2 |= data[5] << 5;
        d2 |= data[6] << 6;

        cmdData.add(d2);//数据域

        cmdData.add((byte) (0x01));//数据域
        cmdData.add((byte) (0x01));//数据域
        cmdData.add((byte) (0x01));//数据域

        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }


    /**
     * 自定义显示数据显示
     */
    public void queryRideDataShow() {
        // Reply 0x0b/0x08 is decoded back into seven flags.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x08);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 文件排序
     */
    public void sortFile(List<String> positions) {
        // Data is padded with 0xff until cid, sid and data reach 12 bytes, ten position slots:
        // ["2","0"] gets eight 0xff bytes.
        logMsg("sortFile==" + positions);
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x0a);//sid
        for (String string : positions) {
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            for (byte aByte : bytes) {
                cmdData.add(aByte);//数据域
            }
        }
        if (cmdData.size() < 12) {
            int num = 12 - cmdData.size();
            for (int i = 0; i < num; i++) {
                cmdData.add((byte) 0xff);//数据域
            }
        }
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 查询当前文件排序
     */
    public void queryFileSort() {
        // Reply 0x0b/0x0a stores the order and then triggers queryImageId.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x0a);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * sn
     */
    public void queryDevSn() {
        // Reply 0x0b/0x07 stores the serial number and calls WorkUtils.syncLedWork.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x07);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 查询设备中当前文件排序的图片id
     */
    public void queryImageId() {
        // Reply 0x0b/0x0e fills devImageList and then triggers queryUserId.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x0e);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 发送图片id，开始显示
     */
    public void setImageId(List<Integer> data) {
        // The fixed count byte 40 is ten ids times four bytes, so data is expected to hold ten
        // ids; -1 goes out as ff ff ff ff. The frame is 47 bytes long.
        logMsg("setImageId==" + data);
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x06);//cid
        cmdData.add((byte) 0x0e);//sid
        cmdData.add((byte) 40);
        for (int datum : data) {
            cmdData.add((byte) ((datum >> 24) & 0xff));//数据域
            cmdData.add((byte) ((datum >> 16) & 0xff));//数据域
            cmdData.add((byte) ((datum >> 8) & 0xff));//数据域
            cmdData.add((byte) (datum & 0xff));//数据域
        }
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 读取当前设备状态和固件版本
     */
    public void readDevState() {
        // Uses cid 0x05 like the file commands; the 0x05/0x03 reply carries state and version.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x05);//cid
        cmdData.add((byte) 0x03);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));

        handler.removeCallbacks(readDevStateTask);
        handler.postDelayed(readDevStateTask, timeOut);
    }


    /**
     * 查询当前脉冲图片显示位置
     */
    public void queryCobMode() {
        // Reply 0x0b/0x01 updates cobMode.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x01);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 查询雷达灯光模式
     */
    public void queryRadarLightMode() {
        // Reply 0x0b/0x02 updates radarLightMode.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x02);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 查询雷达开关
     */
    public void queryRadarEnable() {
        // Reply 0x0b/0x10 updates radarEnable.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x10);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 进入升级模式
     */
    public void enterUpdateMode() {
        // Sends the command, clears handler and disconnects; the disconnect callback then
        // schedules reconnection, which uses the incremented address if Constant.isUpdating is
        // true by then.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x05);//cid
        cmdData.add((byte) 0x04);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
        handler.removeCallbacksAndMessages(null);
        disconnect().enqueue();
    }

    /**
     * 给led刹车灯升级
     */
    public void upgradeLed(String name, byte[] data) {
        // Starts the timer, then sends the firmware as file type 2; the device pulls chunks
        // through 0x05/0x01.
        startTime = System.currentTimeMillis();
        sendFileToDev(2, name, data);
    }


    /**
     * Separate from handler so the upgrade fallback survives the handler clears in clearData and
     * the completion paths.
     */
    private Handler updateHandler = new Handler();
    /**
     * Runs 5 s after the last firmware chunk; if the 0x05/0x02 reply already ended the upgrade,
     * the isUpdating check makes it a no-op.
     */
    private final Runnable sendFileOverTask = new Runnable() {
        @Override
        public void run() {
            if (Constant.isUpdating) {
                Constant.isUpdating = false;
                long costTime = System.currentTimeMillis() - startTime;
                float f = costTime / 1000.0f;
                logMsg("升级消耗时长==" + f + "s");
                LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(macAddress, UserInfoHelper.getInstance().getUserId());
                if (ledSensorEntity != null) {
                    ledSensorEntity.setDeviceUpdate(0);
                    DbUtils.updateLedDev(ledSensorEntity);
                }
                handler.removeCallbacksAndMessages(null);
                LedController.delDev(macAddress);
                LedUpgradeReconnectEvent ledUpgradeReconnectEvent = new LedUpgradeReconnectEvent();
                ledUpgradeReconnectEvent.setMac(macAddress);
                ledUpgradeReconnectEvent.setProductNo(productNo);
                EventBus.getDefault().post(ledUpgradeReconnectEvent);
            }
        }
    };

    public void manualSync() {

    }

    /**
     * 查询频繁离线
     */
    public void queryOffSync() {
        // Reply 0x0b/0x0f stores offSync.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0b);//cid
        cmdData.add((byte) 0x0f);//sid
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * 提示设备
     */
    public void notifyDev() {
        // Sent on every status-0 reply, before the delayed query batch.
        List<Byte> cmdData = new ArrayList<>();
        cmdData.add((byte) 0x0c);//cid
        cmdData.add((byte) 0x08);//sid
        cmdData.add((byte) 0x00);//数据域
        cmdData.add((byte) AppUtils.crc(cmdData));//校验
        cmdData.add(0, (byte) (cmdData.size() & 0xff));
        cmdData.add(0, (byte) 0x01);
        cmdData.add((byte) 0x04);
        sendDataToDevice(AppUtils.listTobyteArr(cmdData));
    }

    /**
     * Reflects the latest battery read or notification.
     */
    public boolean isCharging() {
        return isCharging;
    }

    /**
     * Like netSyncData but ignores isSyncServer, so the chain restarts even after server data was
     * applied.
     */
    public void reSyncWhenZero() {
        isSyncOk = false;
        UpdateLedEvent ledEvent = new UpdateLedEvent();
        EventBus.getDefault().post(ledEvent);
        queryFileSort();
    }

    /**
     * 0 after any reconnect scheduling, 1 once a status-0 reply found the device row.
     */
    public int getState() {
        return state;
    }

    public int getRadarEnable() {
        return radarEnable;
    }

    public int getRadarLightMode() {
        return radarLightMode;
    }

    public int getCobMode() {
        return cobMode;
    }
}
