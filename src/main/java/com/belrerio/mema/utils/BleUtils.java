/*
 * Caches the device's Bluetooth adapter once initBle has run with a Context, so later isBlueEnable
 * calls need no Context.
 */
package com.belrerio.mema.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Holds the phone's Bluetooth adapter.
 */
public class BleUtils {

    private static BluetoothAdapter bluetoothAdapter;

    public static void initBle(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null manager leaves the adapter null, which isBlueEnable reports as off.
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    /**
     * 蓝牙是否已打开；没有蓝牙或未初始化时为 false
     */
    public static boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
