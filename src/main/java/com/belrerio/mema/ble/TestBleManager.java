/*
 * Connects to one BLE device by address, retrying every two seconds until the link is up, and
 * exchanges command packets over a custom service. Service discovery stores a write characteristic
 * and a notify characteristic from that service. initialize turns on notifications from the notify
 * one, and sendDataToDeviceA005 writes packets to the write one. Incoming packets are logged and
 * split into a command id and a sub-id, and only the upgrade-state reply is read further. The mac
 * field drives the retry loop: connectDev sets it, each failed attempt reposts connectTask while
 * it is set, and clear nulls it and cancels pending work.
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

import com.belrerio.mema.utils.HexUtils;

import java.util.UUID;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.callback.SuccessCallback;

public class TestBleManager extends LegacyBleManager {

    private final UUID WRITE_UUID = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb");
    private final UUID FILE_WRITE_UUID = UUID.fromString("0000a003-0000-1000-8000-00805f9b34fb");
    private final UUID FILE_NOTIFY_READ_UUID = UUID.fromString("0000a004-0000-1000-8000-00805f9b34fb");

    private final UUID DEVICE_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private final UUID DEVICE_HARDWARE_NOTIFY_READ_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private final UUID DEVICE_SOFTWARE_NOTIFY_READ_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    private final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private final UUID BATTERY_NOTIFY_READ_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Custom service holding the command characteristics; of these, only the a005 write and a006
     * notify characteristics are looked up.
     */
    static final UUID SERVICE_UUID = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb");
    private final UUID WRITE_UUID_007 = UUID.fromString("0000a007-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_008 = UUID.fromString("0000a008-0000-1000-8000-00805f9b34fb");
    private final UUID WRITE_UUID_005 = UUID.fromString("0000a005-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_006 = UUID.fromString("0000a006-0000-1000-8000-00805f9b34fb");
    private final UUID WRITE_UUID_009 = UUID.fromString("0000a010-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_00a = UUID.fromString("0000a011-0000-1000-8000-00805f9b34fb");
    private final UUID WRITE_UUID_00b = UUID.fromString("0000a012-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_READ_UUID_00c = UUID.fromString("0000a013-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic writeCharacteristic_005;
    private BluetoothGattCharacteristic setNotifyCharacteristic006;
    /**
     * Bound to the Looper of the thread that constructs the manager, so connectTask runs on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Address used for each retry; null stops any further reconnect attempts.
     */
    private String mac;
    private Context context;
    private CallBack callBack;

    public TestBleManager(@NonNull Context context) {
        super(context);
        this.context = context;
    }


    public interface CallBack {

        void onConnected();

        void onProgress(int progress);
    }

    /**
     * Looks up the device again on every attempt; getRemoteDevice throws IllegalArgumentException
     * for a malformed address. Each attempt waits at most 10 seconds and connects directly,
     * without background auto-connect.
     */
    public void connectDev(String ancs) {
        mac = ancs;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(ancs);
        connect(device)
                .useAutoConnect(false)
                .timeout(10 * 1000)
                .before(device1 -> {
                    // Is called before the BLE operation has started.
                    logMsg("onRequestStarted device==" + device1.getAddress());
                })
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull BluetoothDevice device) {
                        logMsg("onRequestCompleted device==" + device.getAddress());
                    }
                })
                .fail((device12, status) -> {// Called when the operation fails.
                    logMsg("onRequestFailed device==" + device12.getAddress() + ",status==" + status);
                })
                .then(device1 -> {
                    // Called when the request has finished, successfully or not; retries until connected.
                    logMsg("onRequestFinished device==" + device1.getAddress() + ",isConnected()==" + isConnected());
                    // On success, any pending retry is cancelled. Otherwise the retry is removed
                    // and reposted, so at most one is pending and it fires 2000 ms later. For
                    // example, a timeout at 10 s schedules the next attempt at about 12 s.
                    if (isConnected()) {
                        if (callBack != null) {
                            callBack.onConnected();
                        }
                        handler.removeCallbacks(connectTask);
                    } else if (mac != null) {
                        handler.removeCallbacks(connectTask);
                        handler.postDelayed(connectTask, 2000);
                    }
                })
                .enqueue();
    }

    /**
     * Reads mac when it runs, so a retry always uses the latest address passed to connectDev.
     */
    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connectDev(mac);
        }
    };

    @Override
    protected void initialize() {
        super.initialize();
        logMsg("initialize");
        // Only the a006 notifications are enabled during setup.
        setNotify006();
    }


    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        //service的验证
        logMsg("isRequiredServiceSupported");
        // Returns true even when the custom service is missing, so the connection goes ahead with
        // null characteristics; sendDataToDeviceA005 then writes nothing.
        final BluetoothGattService serviceAll = gatt.getService(SERVICE_UUID);
        if (serviceAll != null) {
            writeCharacteristic_005 = serviceAll.getCharacteristic(WRITE_UUID_005);
            setNotifyCharacteristic006 = serviceAll.getCharacteristic(NOTIFY_READ_UUID_006);
        }
        return true;
    }

    private void setNotify006() {
        // Each packet is logged as hex and then parsed. Any exception from parsing, such as one
        // from a packet shorter than the bytes it reads, is caught and printed so later packets
        // are still handled.
        setNotificationCallback(setNotifyCharacteristic006).with((device, data) -> {
            // Called when the data package is received.
            byte[] value = data.getValue();
            if (value == null) {
                return;
            }
            logMsg("A006 rev data==" + HexUtils.bytesToHex(value));
            try {
                getA006Data(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        enableNotifications(setNotifyCharacteristic006).fail((device, status) -> {
            log(Log.WARN, "Failed to enable setNotifyCharacteristic006 (" + status + ")");
        }).enqueue();
    }

    private void enterOta() {
        // Sends this fixed three-byte packet through the a005 characteristic; any reply arrives on
        // a006 and goes to getA006Data.
        sendDataToDeviceA005(new byte[]{0x05, 0x01, 0x04});
    }

    private void getA006Data(byte[] bytes) {
        // Byte 2 is the command id and byte 3 the sub-id. Masking with 0xff gives 0 to 255, so
        // 0xF0 reads as 240 rather than -16. A packet needs at least four bytes, and five for the
        // upgrade-state case.
        int cid = bytes[2] & 0xff;
        int sid = bytes[3] & 0xff;
        logMsg("cid==" + cid + ",sid==" + sid);
        // Only command 0x05 with sub-id 0x04 is acted on. For example, the packet 00 00 05 04 02
        // logs an upgrade state of 2.
        if (cid == 0x05 && sid == 0x00) {
            // not handled
        } else if (cid == 0x05 && sid == 0x01) {
            // not handled
        } else if (cid == 0x05 && sid == 0x02) {
            // not handled
        } else if (cid == 0x05 && sid == 0x04) {
            // 升级状态
            int upgradeState = bytes[4] & 0xff;
            logMsg("upgrade state==" + upgradeState);
        }
    }


    //============================A005相关============================

    public void sendDataToDeviceA005(byte[] data) {
        // Writes without response, so done means the packet was handed to the Bluetooth stack, not
        // that the device acted on it. When the characteristic was not found, nothing is sent and
        // no callback fires.
        if (writeCharacteristic_005 != null) {
            writeCharacteristic(writeCharacteristic_005, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                    .done(device -> logMsg("A005 send==" + HexUtils.bytesToHex(data)))
                    .fail((device1, status) -> log(Log.ERROR, "Failed to set link loss level: " + status))
                    .enqueue();
        }
    }


    /**
     * Can be set before or after connectDev, because it is read only when an attempt finishes.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void logMsg(String msg) {
        // Every message is logged at error priority under one fixed tag.
        Log.e("TestBle", msg);
    }

    /**
     * Stops the reconnect loop before disconnecting. Nulling mac keeps a finishing attempt from
     * reposting, and removeCallbacksAndMessages(null) drops any retry already queued.
     */
    public void clear() {
        mac = null;
        handler.removeCallbacksAndMessages(null);
        disconnect().enqueue();
    }

}
