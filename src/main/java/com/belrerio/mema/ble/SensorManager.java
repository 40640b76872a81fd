/*
 * Connects to a BLE fitness sensor and passes its heart-rate, cycling-power, speed-and-cadence and
 * battery data to a SensorNotifyCallback. During service discovery the GATT callback looks up the
 * standard services and stores each measurement characteristic it finds in a field. Once the link
 * is set up, initialize enqueues notification and battery requests against those stored fields.
 * Incoming notifications are forwarded as raw bytes tagged with the characteristic UUID, while
 * battery bytes are first turned into an int. The stored characteristics are shared by discovery,
 * the request builders and the data callbacks, so discovery must run before initialize.
 */
package com.belrerio.mema.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belrerio.mema.utils.HexUtils;

import java.util.UUID;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.RssiCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Builds on the Nordic request queue, so every request here is enqueued and finishes
 * asynchronously; results arrive through callbacks rather than return values.
 */
public class SensorManager extends LoggableBleManager {

    private final String TAG = "SensorManager";
    /**
     * Receiver for all results. It may be null, because each call site checks it first, so a
     * manager built with null simply drops its results.
     */
    private SensorNotifyCallback sensorNotifyCallback;

    /**
     * Standard Battery Service and its Battery Level characteristic, whose value is one byte
     * holding a percentage from 0 to 100.
     */
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /* Heart Rate service UUID */
    public final static UUID heartRateService = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    /* power service UUID */
    public final static UUID powerService = UUID.fromString("00001818-0000-1000-8000-00805f9b34fb");
    /* cadence service UUID */
    public final static UUID cadenceService = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    /* Heart Rate value UUID */
    public final static UUID heartRateNotifyService = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    /* power value UUID */
    public final static UUID powerNotifyService = UUID.fromString("00002A63-0000-1000-8000-00805f9b34fb");
    /* cadence value UUID */
    public final static UUID cadenceNotifyService = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb");

    /**
     * Text forms of the six service and characteristic UUIDs above; each must stay equal to its
     * UUID counterpart.
     */
    public static final String heartRateServiceT = "0000180D-0000-1000-8000-00805f9b34fb";
    public static final String powerServiceT = "00001818-0000-1000-8000-00805f9b34fb";
    public static final String cadenceServiceT = "00001816-0000-1000-8000-00805f9b34fb";
    public static final String heartRateNotifyServiceT = "00002A37-0000-1000-8000-00805f9b34fb";
    public static final String powerNotifyServiceT = "00002A63-0000-1000-8000-00805f9b34fb";
    public static final String cadenceNotifyServiceT = "00002A5B-0000-1000-8000-00805f9b34fb";
    /**
     * Set by isRequiredServiceSupported, and null when the sensor lacks that service or
     * characteristic. onDeviceDisconnected clears the first three of these.
     */
    private BluetoothGattCharacteristic heartRateNotifyCharacteristic;
    private BluetoothGattCharacteristic powerNotifyCharacteristic;
    private BluetoothGattCharacteristic cadenceAndSpeedNotifyCharacteristic;
    private BluetoothGattCharacteristic batteryLevelCharacteristic;

    public SensorManager(@NonNull Context context, SensorNotifyCallback sensorNotifyCallback) {
        super(context);
        this.sensorNotifyCallback = sensorNotifyCallback;
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        // The library calls isRequiredServiceSupported after service discovery, then initialize,
        // then onDeviceReady, and onDeviceDisconnected when the link drops.
        return new BleManagerGattCallback() {

            @Override
            protected void initialize() {
                super.initialize();
                Log.e(TAG, "initialize ");
                // These requests are enqueued and run one after another: the three notification
                // setups, then the battery read, then battery notifications. Power and cadence
                // notifications are enabled only when their characteristic was found; the others
                // are enqueued even when isRequiredServiceSupported found no matching characteristic.
                heartRateNotify();
                powerNotify();
                cadenceAndSpeedNotify();
                readBatteryLevelCharacteristic();
                enableBatteryLevelCharacteristicNotifications();
            }

            @Override
            protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
                Log.e(TAG, "isRequiredServiceSupported");
                // Each lookup is independent, so a sensor may expose any subset of the four
                // characteristics.
                BluetoothGattService heartRateGattService = gatt.getService(heartRateService);
                if (heartRateGattService != null) {
                    heartRateNotifyCharacteristic = heartRateGattService.getCharacteristic(heartRateNotifyService);
                }
                BluetoothGattService powerGattService = gatt.getService(powerService);
                if (powerGattService != null) {
                    powerNotifyCharacteristic = powerGattService.getCharacteristic(powerNotifyService);
                }
                BluetoothGattService cadenceAndSpeedGattService = gatt.getService(cadenceService);
                if (cadenceAndSpeedGattService != null) {
                    cadenceAndSpeedNotifyCharacteristic = cadenceAndSpeedGattService.getCharacteristic(cadenceNotifyService);
                }

                BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE_UUID);
                if (batteryService != null) {
                    batteryLevelCharacteristic = batteryService.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
                }

                // Succeeds when at least one of the four characteristics exists, so a battery-only
                // or heart-rate-only device is accepted. Returning false makes the library treat
                // the device as unsupported.
                boolean hrmNotify = heartRateNotifyCharacteristic != null || powerNotifyCharacteristic != null || cadenceAndSpeedNotifyCharacteristic != null || batteryLevelCharacteristic != null;
                Log.e(TAG, "isRequiredServiceSupported==" + hrmNotify);
                // true when the sensor offers both cadence/speed and power
                boolean cadenceSpeedAndPowerSame = cadenceAndSpeedNotifyCharacteristic != null && powerNotifyCharacteristic != null;
                // onNotifySuccess fires here, during discovery and before initialize has enqueued
                // any notification setup. It therefore reports that services were found, not that
                // notifications are enabled.
                if(hrmNotify && sensorNotifyCallback != null){
                    sensorNotifyCallback.onNotifySuccess(gatt.getDevice(), cadenceSpeedAndPowerSame);
                }
                return hrmNotify;
            }

            @Override
            protected void onDeviceDisconnected() {
                Log.e(TAG, "onDeviceDisconnected");
                // With the fields cleared, the data callbacks skip any notification that arrives
                // after the link drops, because they check the field before calling getUuid.
                heartRateNotifyCharacteristic = null;
                powerNotifyCharacteristic = null;
                cadenceAndSpeedNotifyCharacteristic = null;
            }

            @Override
            protected void onServicesInvalidated() {
                Log.e(TAG, "onServicesInvalidated");
            }

            @Override
            protected void onDeviceReady() {
                super.onDeviceReady();
                Log.e(TAG, "onDeviceReady");
            }
        };
    }

    public void readBatteryLevelCharacteristic() {
        // Does nothing when not connected. The read result goes through the same conversion as
        // later battery notifications, and both end up in onBatteryValueReceived.
        if (isConnected()) {
            readCharacteristic(batteryLevelCharacteristic)
                    .with(new DataReceivedCallback() {
                        @Override
                        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                            if (data.getValue() != null) {
                                // The value bytes are rendered as hex text by HexUtils and parsed
                                // in base 16. For example, if that text is 4B, the level is 75.
                                // Text that does not fit in an int makes parseInt throw.
                                int batteryLevel = Integer.parseInt(HexUtils.bytesToHex(data.getValue()), 16);
                                Log.e(TAG, "Battery Level received: " + batteryLevel + "%");
                                if(sensorNotifyCallback != null){
                                    sensorNotifyCallback.onBatteryValueReceived(device, batteryLevel);
                                }
                            }
                        }
                    }).fail((device, status) -> log(Log.WARN, "Battery Level characteristic not found")).enqueue();
        }
    }

    public void enableBatteryLevelCharacteristicNotifications() {
        if (isConnected()) {
            // The handler is registered before notifications are enabled, so no update can arrive
            // without it.
            setNotificationCallback(batteryLevelCharacteristic)
                    .with(new DataReceivedCallback() {
                        @Override
                        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                            if (data.getValue() != null) {
                                int batteryLevel = Integer.parseInt(HexUtils.bytesToHex(data.getValue()), 16);
                                Log.e(TAG, "Battery Level received: " + batteryLevel + "%");
                                if(sensorNotifyCallback != null){
                                    sensorNotifyCallback.onBatteryValueReceived(device, batteryLevel);
                                }
                            }
                        }
                    });
            enableNotifications(batteryLevelCharacteristic)
                    .done(device -> log(Log.INFO, "Battery Level notifications enabled"))
                    .fail((device, status) -> log(Log.WARN, "Battery Level characteristic not found")).enqueue();
        }
    }

    private void heartRateNotify() {
        // Heart-rate measurements are forwarded undecoded; the receiver must read the flags and
        // value bytes of each payload itself.
        setNotificationCallback(heartRateNotifyCharacteristic).with(new DataReceivedCallback() {
            @Override
            public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                // The null check guards getUuid against a field cleared by onDeviceDisconnected.
                if (sensorNotifyCallback != null && heartRateNotifyCharacteristic != null) {
                    sensorNotifyCallback.onCharacteristicChanged(device, data.getValue(), heartRateNotifyCharacteristic.getUuid());
                }
            }
        });
        // If enabling notifications fails for heart rate, power or cadence, onNotifyFailure is
        // called with the device; a battery failure only reaches log.
        enableNotifications(heartRateNotifyCharacteristic).fail((device, status) -> {
            log(Log.WARN, "Failed to enable fileNotifyCharacteristic notifications (" + status + ")");
            if (sensorNotifyCallback != null) {
                sensorNotifyCallback.onNotifyFailure(device);
            }
        }).enqueue();
    }

    private void powerNotify() {
        setNotificationCallback(powerNotifyCharacteristic).with(new DataReceivedCallback() {
            @Override
            public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                if (sensorNotifyCallback != null && powerNotifyCharacteristic != null){
                    sensorNotifyCallback.onCharacteristicChanged(device, data.getValue(), powerNotifyCharacteristic.getUuid());
                }
            }
        });
        // Skipped when the sensor has no power characteristic, so a heart-rate-only strap produces
        // no power failure report.
        if (powerNotifyCharacteristic != null) {
            enableNotifications(powerNotifyCharacteristic).fail((device, status) -> {
                log(Log.WARN, "Failed to enable fileNotifyCharacteristic notifications (" + status + ")");
                if (sensorNotifyCallback != null) {
                    sensorNotifyCallback.onNotifyFailure(device);
                }
            }).enqueue();
        }
    }

    private void cadenceAndSpeedNotify() {
        setNotificationCallback(cadenceAndSpeedNotifyCharacteristic).with(new DataReceivedCallback() {
            @Override
            public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
                if (sensorNotifyCallback != null && cadenceAndSpeedNotifyCharacteristic != null){
                    sensorNotifyCallback.onCharacteristicChanged(device, data.getValue(), cadenceAndSpeedNotifyCharacteristic.getUuid());
                }
            }
        });
        // Same rule as for power: the enable request and its failure report happen only when the
        // sensor exposes speed and cadence.
        if (cadenceAndSpeedNotifyCharacteristic != null) {
            enableNotifications(cadenceAndSpeedNotifyCharacteristic).fail((device, status) -> {
                log(Log.WARN, "Failed to enable fileNotifyCharacteristic notifications (" + status + ")");
                if (sensorNotifyCallback != null) {
                    sensorNotifyCallback.onNotifyFailure(device);
                }
            }).enqueue();
        }
    }

    /**
     * Enqueues one RSSI read without checking the connection first and passes the signal strength,
     * in dBm, to onRssiRead.
     */
    public void readCurrentRssi(){
        readRssi().with(new RssiCallback() {
            @Override
            public void onRssiRead(@NonNull BluetoothDevice device, int rssi) {
                if (sensorNotifyCallback != null) {
                    sensorNotifyCallback.onRssiRead(device, rssi);
                }
            }
        }).enqueue();
    }

    @Override
    public int getMinLogPriority() {
        return super.getMinLogPriority();
    }

    /**
     * The body is empty, so every log(...) call in the request callbacks prints nothing; only the
     * direct Log.e calls with TAG reach logcat.
     */
    @Override
    public void log(int priority, @NonNull String message) {
    }

    /**
     * All methods may run on the library's callback thread, once per event.
     */
    public interface SensorNotifyCallback {
        /**
         * cadenceSpeedAndPowerSame is true only when both the cadence and the power
         * characteristics were found.
         */
        void onNotifySuccess(BluetoothDevice device, boolean cadenceSpeedAndPowerSame);

        void onNotifyFailure(BluetoothDevice device);

        /**
         * value is the raw notification payload, and uuid tells which of the three measurement
         * characteristics sent it.
         */
        void onCharacteristicChanged(BluetoothDevice device, byte[] value, UUID uuid);

        void onRssiRead(BluetoothDevice device, int rssi);

        /**
         * Called for both the one-time read and each battery notification.
         */
        void onBatteryValueReceived(BluetoothDevice device, int batteryLevel);
    }

}
