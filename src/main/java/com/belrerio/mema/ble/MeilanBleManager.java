/*
 * Manages one Bluetooth LE link through the Nordic BLE library. It connects by MAC address, finds
 * a vendor service plus the standard Device Information and Battery services, subscribes to their
 * notifications, and offers a raw write method for each vendor write characteristic. Incoming
 * notifications go to protocol helpers or to the receive monitor: some are handled on the
 * library's callback thread and some on a dedicated file thread. The helpers share the view model,
 * the connect callback and the monitor created in the constructor, and connectToClear resets them
 * at the start of every link and after each disconnect. When requestMtu is called, it chains into
 * a connection-priority request that ends by posting DfuConnectEvent. closeAll stops both worker
 * threads and is meant as the final call.
 */
package com.belrerio.mema.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.eventbus.BikeInfoEvent;
import com.belrerio.mema.eventbus.DfuConnectEvent;
import com.belrerio.mema.eventbus.FileUploadFailEvent;
import com.belrerio.mema.eventbus.NeedBlePREvent;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.service.DfuService;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.io.File;
import java.util.UUID;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.callback.AfterCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Extends the Nordic library's LegacyBleManager, so every GATT operation here is a request placed
 * in the library's queue and run one after another; each request's done, fail and then callbacks
 * fire when that request ends.
 */
public class MeilanBleManager extends LegacyBleManager {
    /**
     * Used for the Android 12+ permission checks, for the Bluetooth system service in
     * connectDevice and for starting the DFU service.
     */
    private final Context context;
    /**
     * Handles on the vendor service's characteristics, looked up in isRequiredServiceSupported and
     * set back to null in onDeviceDisconnected; while one is null, the matching send method
     * returns without writing.
     */
    private BluetoothGattCharacteristic fileNotifyCharacteristic;
    private BluetoothGattCharacteristic fileWriteCharacteristic;
    private BluetoothGattCharacteristic setNotifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Each numbered pair below (_007/008, _005/006, _00a/00b, _00c/00d) holds one write and one
     * notify characteristic of the same vendor service.
     */
    private BluetoothGattCharacteristic writeCharacteristic_007;
    private BluetoothGattCharacteristic setNotifyCharacteristic008;
    private BluetoothGattCharacteristic writeCharacteristic_005;
    private BluetoothGattCharacteristic setNotifyCharacteristic006;
    private BluetoothGattCharacteristic writeCharacteristic_00a;
    private BluetoothGattCharacteristic setNotifyCharacteristic00b;
    private BluetoothGattCharacteristic writeCharacteristic_00c;
    private BluetoothGattCharacteristic setNotifyCharacteristic00d;

    /**
     * Vendor service UUID in the Bluetooth base UUID form, where only the 16-bit short value
     * varies. The a002 notify feeds settings data to the old-device helper and a004 feeds file
     * data to it, with a001 and a003 as the matching write channels.
     */
    static final UUID SERVICE_UUID = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb");
    private final UUID WRITE_UUID = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb");

    private final UUID FILE_WRITE_UUID = UUID.fromString("0000a003-0000-1000-8000-00805f9b34fb");
    private final UUID FILE_NOTIFY_READ_UUID = UUID.fromString("0000a004-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Device Information service; the 2a27 and 2a28 characteristics are each read once
     * per connection in initialize, for the hardware and software version text.
     */
    private final UUID DEVICE_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private final UUID DEVICE_HARDWARE_NOTIFY_READ_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private final UUID DEVICE_SOFTWARE_NOTIFY_READ_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic getVersionCharacteristic;
    private BluetoothGattCharacteristic getVersionHardwareCharacteristic;

    /**
     * Standard Battery Service. Both battery fields below are filled from the same 2a19
     * characteristic: one handle is read once, the other is subscribed for changes.
     */
    private final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private final UUID BATTERY_NOTIFY_READ_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic getBatteryCharacteristic;
    private BluetoothGattCharacteristic notifyBatteryCharacteristic;
    /**
     * Set in connectDevice before the request is queued; initialize logs its address, so it
     * depends on connectDevice having run first.
     */
    protected BluetoothDevice bluetoothDevice;

    private final ComputerConnectCallback mComputerConnectCallback;
    /**
     * True from the moment the library starts the connect request until done, fail or
     * onServicesInvalidated clears it; connectDevice refuses new attempts while it is set.
     */
    private boolean isConnecting = false;

    private final UUID WRITE_UUID_007 = UUID.fromString("0000a007-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_008 = UUID.fromString("0000a008-0000-1000-8000-00805f9b34fb");

    private final UUID WRITE_UUID_005 = UUID.fromString("0000a005-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_006 = UUID.fromString("0000a006-0000-1000-8000-00805f9b34fb");

    /**
     * These four UUIDs use the short values a010 to a013, while the field names say 00a to 00d;
     * the names are used as they stand throughout the class.
     */
    private final UUID WRITE_UUID_00a = UUID.fromString("0000a010-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_00b = UUID.fromString("0000a011-0000-1000-8000-00805f9b34fb");

    private final UUID WRITE_UUID_00c = UUID.fromString("0000a012-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_00d = UUID.fromString("0000a013-0000-1000-8000-00805f9b34fb");

    /**
     * Taken from the ViewModelHelper singleton and given to every protocol helper; connectToClear
     * also writes its isSendFile flag directly.
     */
    private DeviceViewModel deviceViewModel;

    /**
     * Two threads with their own loopers: e_file runs the A004, A00B and A00D notification
     * handling one task at a time, and the setting_cmd handler is handed to the old-device helper.
     * Both threads are quit only in closeAll.
     */
    private HandlerThread fileHandlerThread, settingHandlerThread;
    private Handler fileHandler, settingHandler;
    private A00BHelper a00BHelper;
    private A00DHelper a00DHelper;
    private A006Helper a006Helper;
    private OldDeviceHelper oldDeviceHelper;
    /**
     * Shared with the A006 and old-device helpers; A008 frames whose cid is not 0x01 are forwarded
     * to it.
     */
    private ReceiveMonitor receiveMonitor;

    /**
     * Each HandlerThread is started before its handler is built, because getLooper returns null
     * for a thread that has not started. The monitor is created and registered before the two
     * helpers that take it, so they receive a ready instance.
     */
    public MeilanBleManager(Context context, ComputerConnectCallback mComputerConnectCallback) {
        super(context);
        this.context = context;
        this.mComputerConnectCallback = mComputerConnectCallback;
        deviceViewModel = ViewModelHelper.getInstance().getDeviceViewModel();
        fileHandlerThread = new HandlerThread("e_file");
        fileHandlerThread.start();
        settingHandlerThread = new HandlerThread("setting_cmd");
        settingHandlerThread.start();
        fileHandler = new Handler(fileHandlerThread.getLooper());
        settingHandler = new Handler(settingHandlerThread.getLooper());
        receiveMonitor = new ReceiveMonitor();
        receiveMonitor.registerAll();
        a00BHelper = new A00BHelper(deviceViewModel, mComputerConnectCallback);
        a00DHelper = new A00DHelper(deviceViewModel, mComputerConnectCallback);
        a006Helper = new A006Helper(deviceViewModel, mComputerConnectCallback, receiveMonitor);
        oldDeviceHelper = new OldDeviceHelper(deviceViewModel, mComputerConnectCallback, receiveMonitor, settingHandler);
    }

    /**
     * Runs its guards in order: runtime permissions on Android 12+, an attempt already running,
     * then Bluetooth being off. Only the permission guard reports anything, by posting
     * NeedBlePREvent; the others return silently without calling the connect callback. After that
     * it queues one connect request whose callbacks keep isConnecting and the callback in step.
     */
    public void connectDevice(String macAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)) {
                EventBus.getDefault().post(new NeedBlePREvent());
                return;
            }
        }
        logMsg("isConnecting==" + isConnecting);
        if (isConnecting) {
            return;
        }
        logMsg("connectDevice macAddress== " + macAddress);
        logMsg("isBlueEnable==" + BleUtils.isBlueEnable());
        if (!BleUtils.isBlueEnable()) {
            return;
        }
        logMsg("Constant.isUpdating==" + Constant.isUpdating);
        // Only while an update is running on a new-type device, and only in update state 2, is the
        // address swapped; in every other case the given address is used unchanged.
        if (Constant.isUpdating && DeviceController.getInstance().isNewDevice()) {
            logMsg("getDeviceUpdate==" + DeviceController.getInstance().getDeviceUpdateState());
            if (DeviceController.getInstance().getDeviceUpdateState() == 2) {
                // The address must be six colon-separated hex octets. Fewer parts throw
                // ArrayIndexOutOfBoundsException, and a non-hex octet throws
                // NumberFormatException. There is no carry: FF becomes 00, and the fifth octet is
                // left unchanged, as the DFU library takes the bootloader's address.
                String[] macA = macAddress.split(":");
                int aa = (Integer.parseInt(macA[5], 16) + 1) & 0xFF;
                String macA6 = Integer.toHexString(aa);
                // toHexString drops leading zeros, so a last octet of 09 gives 0x0A and the text
                // "a", which is padded here to "0a" and becomes 0A after uppercasing.
                if (macA6.length() == 1) {
                    macA6 = "0" + macA6;
                }
                macAddress = macA[0] + ":" + macA[1] + ":" + macA[2] + ":" + macA[3] + ":" + macA[4] + ":" + macA6;
                // Uppercasing is needed because getRemoteDevice accepts only uppercase hex digits
                // in an address.
                macAddress = macAddress.toUpperCase();
                logMsg("ota connectDevice macAddress== " + macAddress);
            }
        }


        logMsg("start connect");
        // onStartConnect fires as soon as the guards pass, while onConnectStart in before() fires
        // later, when the library's queue actually starts the request.
        mComputerConnectCallback.onStartConnect();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and this method
        // does not catch it.
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        // Direct connection without auto-connect and a 10000 ms timeout; if the timeout expires,
        // the fail callback runs, followed by then.
        connect(bluetoothDevice)
                .useAutoConnect(false)
                .timeout(10000)
                .before(device -> {
                    logMsg("onRequestStarted device==" + device.getAddress());
                    // The flag is set only when the queue starts the request, not when it is
                    // enqueued.
                    isConnecting = true;
                    mComputerConnectCallback.onConnectStart();
                })
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull BluetoothDevice device) {
                        isConnecting = false;
                        logMsg("onRequestCompleted device==" + device.getAddress());
                    }
                })
                .fail((device, status) -> {
                    isConnecting = false;
                    mComputerConnectCallback.onConnectFail();
                    logMsg("onRequestFailed device==" + device.getAddress() + ",status==" + status);
                })
                .then(device -> {
                    // then runs after either done or fail, so isConnecting is always cleared here.
                    // computerConnected is reported only if the link is still up at this point, so
                    // a failed attempt is never reported as connected.
                    isConnecting = false;
                    logMsg("onRequestFinished device==" + device.getAddress() + ",isConnected()==" + isConnected());

                    if (isConnected()) {
                        mComputerConnectCallback.computerConnected(device.getAddress());
                    }

                })
                .enqueue();

    }

    /**
     * Disconnects whatever device this manager is linked to; macAddress is only logged. It returns
     * silently when Android 12+ permissions are missing or Bluetooth is off, and any exception
     * from queueing is printed and dropped.
     */
    public void disconnectDevice(String macAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)) {
                return;
            }
        }

        logMsg("isBlueEnable==" + BleUtils.isBlueEnable());
        if (!BleUtils.isBlueEnable()) {
            return;
        }

        try {
            logMsg("disconnectDevice macAddress== " + macAddress);
            disconnect().enqueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-link state; it is called at the start of initialize and after a disconnect. It
     * ends any file sending, drops file-thread tasks still queued so stale frames from the old
     * link are not processed, and clears every helper. The settings thread's queue is left
     * untouched.
     */
    private void connectToClear() {
        deviceViewModel.isSendFile = false;
        fileHandler.removeCallbacksAndMessages(null);
        //停止发送文件
        EventBus.getDefault().post(new FileUploadFailEvent());
        isConnecting = false;
        a00BHelper.clearData();
        a00DHelper.clearData();
        a006Helper.clearData();
        oldDeviceHelper.clearData();
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        // The library calls isRequiredServiceSupported after service discovery, then initialize,
        // then onDeviceReady once the requests queued in initialize have finished.
        return new BleManagerGattCallback() {

            @Override
            protected void initialize() {
                super.initialize();
                // Clearing first ensures the helpers start empty before any notification
                // subscribed below can deliver data.
                connectToClear();
                logMsg("initialize==" + bluetoothDevice.getAddress());

                // The calls below only queue requests; the library runs them in this order: file
                // notifications, the two version reads, the battery read and subscription, then
                // the vendor notify characteristics.
                fileNotify();

                getVersion();
                getVersionHardware();

                getBattery();
                notifyBattery();

                setNotify();
                setNotify008();
                setNotify006();
                setNotify00b();
                setNotify00d();

            }

            // A004 payloads are posted to the file thread, so the old-device helper processes them
            // in arrival order and off the callback thread; the array is taken out of data before
            // posting.
            private void fileNotify() {
                setNotificationCallback(fileNotifyCharacteristic).with((device, data) -> {
                    final byte[] bytes = data.getValue();
                    if (bytes == null) {
                        return;
                    }
                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Helper exceptions are printed and swallowed, so one bad frame does
                            // not end the file thread and the frames after it are still processed.
                            try {
                                logMsg("A004 rev data==" + HexUtils.bytesToHex(bytes));
                                oldDeviceHelper.receivedFileData(bytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                });
                enableNotifications(fileNotifyCharacteristic)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable fileNotifyCharacteristic notifications (" + status + ")"))
                        .enqueue();
            }


            // A002 settings replies are handled directly on the library's callback thread, not on
            // a worker thread, and go to the old-device helper.
            private void setNotify() {
                setNotificationCallback(setNotifyCharacteristic).with((device, data) -> {


                    if (data.getValue() == null) {
                        return;
                    }
                    try {
                        logMsg("A002 rev data==" + HexUtils.bytesToHex(data.getValue()));
                        oldDeviceHelper.getSettingData(data.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
                enableNotifications(setNotifyCharacteristic)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable setNotifyCharacteristic (" + status + ")"))
                        .enqueue();
            }

            // A008 frames are decoded inline by getA008Data; a frame shorter than three bytes
            // throws there and is caught here.
            private void setNotify008() {
                setNotificationCallback(setNotifyCharacteristic008).with((device, data) -> {
                    final byte[] bytes = data.getValue();
                    if (bytes == null) {
                        return;
                    }
                    logMsg("A008 rev data==" + HexUtils.bytesToHex(bytes));
                    try {
                        getA008Data(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                enableNotifications(setNotifyCharacteristic008)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable setNotifyCharacteristic008 (" + status + ")"))
                        .enqueue();
            }


            // A006 frames go straight to a006Helper on the callback thread, so its work runs
            // alongside the file-thread handlers rather than behind them.
            private void setNotify006() {
                setNotificationCallback(setNotifyCharacteristic006).with((device, data) -> {
                    final byte[] bytes = data.getValue();
                    if (bytes == null) {
                        return;
                    }
                    try {
                        logMsg("A006 rev data==" + HexUtils.bytesToHex(bytes));
                        a006Helper.dealA006(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                enableNotifications(setNotifyCharacteristic006)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable setNotifyCharacteristic006 (" + status + ")"))
                        .enqueue();
            }

            // A00B frames share the file thread with A004 and A00D, so all three are processed
            // strictly one after another.
            private void setNotify00b() {
                setNotificationCallback(setNotifyCharacteristic00b).with((device, data) -> {
                    final byte[] bytes = data.getValue();
                    if (bytes == null) {
                        return;
                    }
                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                logMsg("A00B rev data==" + HexUtils.bytesToHex(bytes));
                                a00BHelper.dealData(bytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                });
                enableNotifications(setNotifyCharacteristic00b)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable setNotifyCharacteristic00a (" + status + ")"))
                        .enqueue();
            }


            // Routed like A00B, except that the frame is logged on the callback thread before
            // posting.
            private void setNotify00d() {
                setNotificationCallback(setNotifyCharacteristic00d).with((device, data) -> {
                    final byte[] bytes = data.getValue();
                    if (bytes == null) {
                        return;
                    }
                    logMsg("A00D rev data==" + HexUtils.bytesToHex(bytes));
                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                a00DHelper.dealData(bytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                });
                enableNotifications(setNotifyCharacteristic00d)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable setNotifyCharacteristic00a (" + status + ")"))
                        .enqueue();
            }


            // Reads the software version once per connection. The raw bytes go to hex and back to
            // text, and every "V" is removed, so a value whose text is V1.2 is stored as 1.2. For
            // new-type devices the value is ignored, so this read never changes their stored
            // version.
            private void getVersion() {
                readCharacteristic(getVersionCharacteristic).with((device, data) -> {
                    if (data.getValue() == null) {
                        return;
                    }
                    if (DeviceController.getInstance().isNewDevice()) {
                        return;
                    }
                    String sss = HexUtils.bytesToHex(data.getValue());
                    sss = HexUtils.convertHexToString(sss);
                    sss = sss.replace("V", "");
                    logMsg("getVersionCharacteristic data==" + sss);
                    DeviceController.getInstance().setVersion(sss);

                }).fail((device, status) -> log(Log.WARN, "Could not getVersionCharacteristic characteristic")).enqueue();

            }

            // Decoded in the same way as the software version, but stored for every device type.
            private void getVersionHardware() {
                readCharacteristic(getVersionHardwareCharacteristic).with((device, data) -> {
                    if (data.getValue() == null) {
                        return;
                    }
                    String sss = HexUtils.bytesToHex(data.getValue());
                    sss = HexUtils.convertHexToString(sss);
                    sss = sss.replace("V", "");
                    logMsg("getVersionHardwareCharacteristic data==" + sss);
                    DeviceController.getInstance().setHardware(sss);
                }).fail((device, status) -> log(Log.WARN, "Could not getVersionHardwareCharacteristic characteristic")).enqueue();
            }

            // Reads the level once. The hex form of the payload is parsed as one base-16 number,
            // so a single byte 0x5A gives 90. A parse failure is printed and 0 is still reported
            // to the callback.
            private void getBattery() {
                readCharacteristic(getBatteryCharacteristic).with((device, data) -> {
                    if (data.getValue() == null) {
                        return;
                    }
                    int value = 0;
                    try {
                        value = Integer.parseInt(HexUtils.bytesToHex(data.getValue()), 16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logMsg("getBatteryCharacteristic battery==" + value);
                    mComputerConnectCallback.powerChange(value);
                }).fail((device, status) -> log(Log.WARN, "Could not getBatteryCharacteristic characteristic"))
                        .enqueue();
            }

            // Parses level notifications the same way as the one-time read, but this lambda does
            // not catch a parse exception.
            private void notifyBattery() {
                setNotificationCallback(notifyBatteryCharacteristic).with((device, data) -> {
                    if (data.getValue() == null) {
                        return;
                    }
                    int value = 0;
                    value = Integer.parseInt(HexUtils.bytesToHex(data.getValue()), 16);
                    logMsg("notifyBatteryCharacteristic battery==" + value);
                    mComputerConnectCallback.powerChange(value);
                });
                enableNotifications(notifyBatteryCharacteristic)
                        .fail((device, status) -> log(Log.WARN, "Failed to enable notifyBatteryCharacteristic (" + status + ")"))
                        .enqueue();
            }

            // Looks up every characteristic of the three services and accepts the device if any
            // one of the sixteen handles is found, so a device offering only the battery service
            // also passes. Handles that are not found stay null, and their send methods then do
            // nothing.
            @Override
            protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                logMsg("isRequiredServiceSupported");
                final BluetoothGattService service = gatt.getService(SERVICE_UUID);
                if (service != null) {
                    fileNotifyCharacteristic = service.getCharacteristic(FILE_NOTIFY_READ_UUID);
                    setNotifyCharacteristic = service.getCharacteristic(NOTIFY_READ_UUID);
                    writeCharacteristic = service.getCharacteristic(WRITE_UUID);
                    fileWriteCharacteristic = service.getCharacteristic(FILE_WRITE_UUID);

                    writeCharacteristic_007 = service.getCharacteristic(WRITE_UUID_007);
                    setNotifyCharacteristic008 = service.getCharacteristic(NOTIFY_READ_UUID_008);

                    writeCharacteristic_005 = service.getCharacteristic(WRITE_UUID_005);
                    setNotifyCharacteristic006 = service.getCharacteristic(NOTIFY_READ_UUID_006);

                    writeCharacteristic_00a = service.getCharacteristic(WRITE_UUID_00a);
                    setNotifyCharacteristic00b = service.getCharacteristic(NOTIFY_READ_UUID_00b);

                    writeCharacteristic_00c = service.getCharacteristic(WRITE_UUID_00c);
                    setNotifyCharacteristic00d = service.getCharacteristic(NOTIFY_READ_UUID_00d);


                    // The file channel and the 007, 00a and 00c writers are switched to
                    // no-response; the send methods below also pass write type 1 explicitly for
                    // every request.
                    if (fileWriteCharacteristic != null) {
                        fileWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    if (writeCharacteristic_007 != null) {
                        writeCharacteristic_007.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    if (writeCharacteristic_00a != null) {
                        writeCharacteristic_00a.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    if (writeCharacteristic_00c != null) {
                        writeCharacteristic_00c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                }
                final BluetoothGattService deviceService = gatt.getService(DEVICE_SERVICE_UUID);
                if (deviceService != null) {
                    getVersionCharacteristic = deviceService.getCharacteristic(DEVICE_SOFTWARE_NOTIFY_READ_UUID);
                    getVersionHardwareCharacteristic = deviceService.getCharacteristic(DEVICE_HARDWARE_NOTIFY_READ_UUID);
                }
                final BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE_UUID);
                if (batteryService != null) {
                    getBatteryCharacteristic = batteryService.getCharacteristic(BATTERY_NOTIFY_READ_UUID);
                    // Both fields refer to the same characteristic object, which is read once and
                    // also subscribed.
                    notifyBatteryCharacteristic = batteryService.getCharacteristic(BATTERY_NOTIFY_READ_UUID);
                }
                boolean writeRequest = false;
                if (fileNotifyCharacteristic != null || setNotifyCharacteristic != null || writeCharacteristic != null
                        || fileWriteCharacteristic != null || getVersionCharacteristic != null
                        || getVersionHardwareCharacteristic != null
                        || notifyBatteryCharacteristic != null
                        || getBatteryCharacteristic != null
                        || writeCharacteristic_007 != null
                        || setNotifyCharacteristic008 != null
                        || writeCharacteristic_005 != null
                        || setNotifyCharacteristic006 != null
                        || writeCharacteristic_00a != null
                        || setNotifyCharacteristic00b != null
                        || writeCharacteristic_00c != null
                        || setNotifyCharacteristic00d != null) {
                    writeRequest = true;
                }
                logMsg("isRequiredServiceSupported==" + writeRequest);
                return writeRequest;
            }

            // Only logs; a successful connection is reported from connectDevice's then callback,
            // not from here.
            @Override
            protected void onDeviceReady() {
                super.onDeviceReady();
                logMsg("onDeviceReady");
            }

            @Override
            protected void onManagerReady() {
                super.onManagerReady();
            }

            @Override
            protected void onServerReady(@NonNull BluetoothGattServer server) {
                super.onServerReady(server);
                logMsg("onServerReady");
            }

            // Nulls every characteristic, so all send methods become no-ops until the next
            // discovery, then runs connectToClear to stop file transfer and reset the helpers.
            @Override
            protected void onDeviceDisconnected() {
                logMsg("onDeviceDisconnected");
                fileNotifyCharacteristic = null;
                setNotifyCharacteristic = null;
                getVersionCharacteristic = null;
                getVersionHardwareCharacteristic = null;
                notifyBatteryCharacteristic = null;
                getBatteryCharacteristic = null;
                writeCharacteristic = null;
                fileWriteCharacteristic = null;
                writeCharacteristic_007 = null;
                setNotifyCharacteristic008 = null;
                writeCharacteristic_005 = null;
                setNotifyCharacteristic006 = null;
                writeCharacteristic_00a = null;
                setNotifyCharacteristic00b = null;
                writeCharacteristic_00c = null;
                setNotifyCharacteristic00d = null;
                connectToClear();
            }

            // Only clears isConnecting, so a connect that stalls here does not block later
            // connectDevice calls; the characteristics are reset in onDeviceDisconnected instead.
            @Override
            protected void onServicesInvalidated() {
                logMsg("onServicesInvalidated");
                isConnecting = false;
            }

        };
    }


    /**
     * These public methods only forward to the helpers, which hold the protocol state for their
     * channels.
     */
    public void sendComputerData(CommandEntity commandEntity) {
        oldDeviceHelper.sendComputerData(commandEntity);
    }

    public void sendBleSettingData(byte[] data, boolean isUpRtc) {
        oldDeviceHelper.sendBleSettingData(data, isUpRtc);
    }

    public void sendFileData(CommandEntity commandEntity) {
        oldDeviceHelper.sendFileData(commandEntity);
    }


    /**
     * Writes to A001 once it has been discovered and drops the data silently otherwise. Write type
     * 1 equals BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE and applies to this request
     * only. A failure is only logged.
     */
    public void sendDataToDevice(byte[] data) {
        if (writeCharacteristic == null) {
            return;
        }
        writeCharacteristic(writeCharacteristic, data, 1)
                .done(device -> logMsg("A001 send==" + HexUtils.bytesToHex(data)))
                .fail((device, status) -> {
                    log(Log.WARN, "Failed to set link loss level: " + status);
                    logMsg("sendDataToDevice==" + HexUtils.bytesToHex(data));
                })
                .enqueue();
    }


    /**
     * The A007, A00A, A00C and A005 writers below follow the same pattern: a silent drop while the
     * characteristic is missing, write type 1, and failure only logged.
     */
    public void sendDataToDeviceA007(byte[] data) {
        if (writeCharacteristic_007 == null) {
            return;
        }
        writeCharacteristic(writeCharacteristic_007, data, 1)
                .done(device -> logMsg("A007 send==" + HexUtils.bytesToHex(data)))
                .fail((device, status) -> {
                    log(Log.ERROR, "Failed to set link loss level: " + status);
                })
                .enqueue();
    }

    public void sendDataToDeviceA00A(byte[] data) {
        if (writeCharacteristic_00a == null) {
            return;
        }
        writeCharacteristic(writeCharacteristic_00a, data, 1)
                .done(device -> logMsg("A00A send==" + HexUtils.bytesToHex(data)))
                .fail((device, status) -> {
                    log(Log.ERROR, "Failed to set link loss level: " + status);
                })
                .enqueue();
    }

    public void sendDataToDeviceA00C(byte[] data) {
        if (writeCharacteristic_00c == null) {
            return;
        }
        writeCharacteristic(writeCharacteristic_00c, data, 1)
                .done(device -> logMsg("A00C send==" + HexUtils.bytesToHex(data)))
                .fail((device, status) -> {
                    log(Log.ERROR, "Failed to set link loss level: " + status);
                })
                .enqueue();
    }

    public void sendDataToDeviceA005(byte[] data) {
        if (writeCharacteristic_005 == null) {
            return;
        }
        writeCharacteristic(writeCharacteristic_005, data, 1)
                .done(device -> logMsg("A005 send==" + HexUtils.bytesToHex(data)))
                .fail((device, status) -> {
                    log(Log.ERROR, "Failed to set link loss level: " + status);
                })
                .enqueue();
    }


    /**
     * File-channel (A003) variant of the same pattern; a failed write is logged together with the
     * payload and nothing else happens.
     */
    public void sendFileToDevice(byte[] data) {
        if (fileWriteCharacteristic == null) {
            return;
        }
        writeCharacteristic(fileWriteCharacteristic, data, 1)
                .done(device -> logMsg("sendFileToDevice==" + HexUtils.bytesToHex(data)))
                .fail((device, status) -> {
                    logMsg("文件通道发送数据失败==" + HexUtils.bytesToHex(data));
                })
                .enqueue();
    }

    /**
     * These calls reach a00BHelper on the caller's thread, while its incoming A00B frames are
     * processed on the file thread.
     */
    public void reGetFileList() {
        a00BHelper.reGetFileList();
    }

    public void getFileInfo() {
        a00BHelper.getFileInfo();
    }

    /**
     * Byte 0 is the cid and byte 1 a length that is only logged; byte 2 holds sid in its low seven
     * bits and a result flag in its top bit. Example: 01 02 81 gives cid 1, sid 1, res 1 and calls
     * unLockSuccess, while 01 02 01 gives res 0 and calls unLockFail. At least three bytes are
     * required.
     */
    private void getA008Data(byte[] data) {
        int cids = data[0] & 0xFF;
        int length = data[1] & 0xFF;
        int sid = data[2] & 0x7F;
        // The byte is sign-extended before the shift, but the 0x01 mask still leaves only the top
        // bit, so res is always 0 or 1.
        int res = (data[2] >> 7) & 0x01;

        logMsg("cid==" + cids + "，length==" + length + ",sid==" + sid + ",res==" + res);
        // Only cid 0x01 is decoded here; sid values other than 0, 1, 2, 4, 7 and 8 fall through
        // without any callback.
        if (cids == 0x01) {
            if (sid == 0) {
                if (res == 1) {
                    mComputerConnectCallback.hasPw();
                } else {
                    mComputerConnectCallback.noPw();
                }
            } else if (sid == 1) {
                if (res == 1) {
                    mComputerConnectCallback.unLockSuccess();
                } else {
                    mComputerConnectCallback.unLockFail();
                }
            } else if (sid == 2) {
                if (res == 1) {
                    mComputerConnectCallback.setPwSuccess();
                } else {
                    mComputerConnectCallback.setPwFail();
                }
            } else if (sid == 4) {
                // sid 4 passes the raw result bit to the callback instead of choosing between two
                // callbacks.
                mComputerConnectCallback.forceSetPw(res);
            } else if (sid == 7) {
                // A failed pairing also sends a cancel-pair command before pairFail is reported.
                if (res == 0) {
                    DeviceController.getInstance().sendCancelPairCmd();
                    mComputerConnectCallback.pairFail();
                } else {
                    mComputerConnectCallback.pairSuccess();
                }
            } else if (sid == 8) {
                // sid 8 reports cancelPair only for a non-zero result; a zero result does nothing.
                if (res != 0) {
                    mComputerConnectCallback.cancelPair();
                }
            }
        } else {
            // Every other cid is handed to the monitor together with the 0xa008 tag, so the
            // monitor knows which channel the frame came from.
            if (receiveMonitor != null) {
                receiveMonitor.handlerReceive(data, 0xa008);
            }
        }

    }

    /**
     * This method and the file, upgrade, summary and GPX methods below forward to a006Helper,
     * whose replies arrive through the A006 notifications.
     */
    public void sendMutilFlame(int num) {
        a006Helper.sendMutilFlame(num);
    }

    public void reSetA00BState() {
        a00BHelper.reSetState();
    }

    public void getCommFileList() {
        a00DHelper.getCommFileList();
    }

    public void readPageInfoFile() {
        a00DHelper.readPageInfoFile();
    }

    public void reGetCommonFile() {
        a00DHelper.reGetFile();
    }

    public void reSendFitSummary() {
        a00BHelper.reSendFitSummary();
    }

    public void sendFileToDevice(int type, String path) {
        a006Helper.sendFileToDevice(type, path);
    }

    public void sendFileToDevice(int type, String path, byte[] data) {
        a006Helper.sendFileToDevice(type, path, data);
    }

    public void upgradeGD() {
        a006Helper.upgradeGD();
    }

    public void upgradeBle() {
        a006Helper.upgradeBle();
    }

    public void upgradeLDevice(int type, String path) {
        a006Helper.upgradeLDevice(type, path);
    }

    public void reSendFileSummaryToDevice() {
        a006Helper.reSendFileSummaryToDevice();
    }

    public void sendFileFail() {
        a006Helper.sendFileFail();
    }

    public void startSendGpx() {
        a006Helper.startSendGpx();
    }

    public void stopSendGpx() {
        a006Helper.stopSendGpx();
    }

    public void reUploadFile() {
        a00BHelper.reUploadFile();
    }

    /**
     * DFU uses the same last-octet-plus-one address as connectDevice(). Example: ...:EE:0F becomes
     * ...:EE:10. A null address does nothing. The same six-octet precondition applies, and FF
     * becomes 00 without a carry, as the DFU library takes the bootloader's address.
     */
    public void otaUpgrade(String macAddress) {
        if (macAddress != null) {
            String[] macA = macAddress.split(":");
            int aa = (Integer.parseInt(macA[5], 16) + 1) & 0xFF;
            String macA6 = Integer.toHexString(aa);
            if (macA6.length() == 1) {
                macA6 = "0" + macA6;
            }
            String mOtaMac = macA[0] + ":" + macA[1] + ":" + macA[2] + ":" + macA[3] + ":" + macA[4] + ":" + macA6;
            mOtaMac = mOtaMac.toUpperCase();

            logMsg("otaUpgrade macAddress=" + macAddress + "   mOtaMac=" + mOtaMac);
            dfuStart(context, mOtaMac);
        }
    }

    /**
     * Starts the Nordic DFU service for the given address, using ota.zip in the app's external
     * files directory. On Android 8 and later, it runs without a foreground service and without a
     * progress notification.
     */
    private void dfuStart(Context context, String mOtaMac) {
        final DfuServiceInitiator initiator = new DfuServiceInitiator(mOtaMac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initiator.setForeground(false);
            initiator.setDisableNotification(true);
        }
        String fileName = FileUtil.getExternalFilesDir() + File.separator + "ota.zip";
        initiator.setZip(Uri.fromFile(new File(fileName)), Environment.getExternalStorageState() + "ota.zip");
        initiator.start(context, DfuService.class);

    }

    /**
     * Returns whatever a00DHelper has gathered from the A00D traffic.
     */
    public BikeInfoEvent getBikeInfo() {
        return a00DHelper.getBikeInfo();
    }

    /**
     * Final teardown: it clears the monitor, drops queued work and quits both loopers. Once a
     * looper has quit, posts to its handler are not run, so A004, A00B and A00D frames are no
     * longer processed afterwards. The A006 helper is closed here, whereas the other helpers are
     * only cleared.
     */
    public void closeAll() {
        if (receiveMonitor != null) {
            receiveMonitor.clearAll();
        }
        if (fileHandler != null) {
            fileHandler.removeCallbacksAndMessages(null);
        }
        if (fileHandlerThread != null) {
            fileHandlerThread.quit();
        }
        if (settingHandler != null) {
            settingHandler.removeCallbacksAndMessages(null);
        }
        if (settingHandlerThread != null) {
            settingHandlerThread.quit();
        }
        a00BHelper.clearData();
        a00DHelper.clearData();
        a006Helper.close();
        oldDeviceHelper.clearData();
    }

    /**
     * All logging goes through DeviceController's logger, so log output from this class and the
     * controller ends up in one place.
     */
    private void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }

    public void getDeviceFile() {
        a00BHelper.getDeviceFile();
    }

    public void setDeviceFileState() {
        a00BHelper.setDeviceFileState();
    }

    /**
     * Requests an MTU of 251 bytes; the device may settle on a lower value, which getMtu reports.
     * The isSetMtuOk flag on DeviceController records whether the exchange succeeded. then() runs
     * after either outcome, so the chain always continues with the priority request.
     */
    public void requestMtu() {
        requestMtu(251).fail(new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                        logMsg("requestMtu onRequestFailed");
                        DeviceController.getInstance().isSetMtuOk = false;
                    }
                })
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull BluetoothDevice device) {
                        logMsg("requestMtu onRequestCompleted");
                        int newMtu = getMtu();
                        logMsg("requestMtu onRequestCompleted newMtu==" + newMtu);
                        DeviceController.getInstance().isSetMtuOk = true;
                    }
                })
                .then(new AfterCallback() {
                    @Override
                    public void onRequestFinished(@NonNull BluetoothDevice device) {
                        logMsg("requestMtu onRequestFinished");
                        requestConnectTime();
                    }
                })
                .enqueue();
    }

    /**
     * Requests high connection priority. Its then() runs whether the request succeeds or fails,
     * and only there are DfuConnectEvent posted and the device state read, which makes this the
     * last step of the setup started in requestMtu.
     */
    private void requestConnectTime() {
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                .fail(new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                        logMsg("requestConnectionPriority onRequestFailed");
                    }
                })
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull BluetoothDevice device) {
                        logMsg("requestConnectionPriority onRequestCompleted");
                    }
                })
                .then(new AfterCallback() {
                    @Override
                    public void onRequestFinished(@NonNull BluetoothDevice device) {
                        logMsg("requestConnectionPriority onRequestFinished");
                        EventBus.getDefault().post(new DfuConnectEvent());

                        DeviceController.getInstance().readDevState();
                    }
                })
                .enqueue();
    }
}
