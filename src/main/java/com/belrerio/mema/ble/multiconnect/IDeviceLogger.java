/*
 * Declares two logging callbacks keyed by a Bluetooth device and its position, one taking a
 * message and one a priority with variable arguments.
 */
package com.belrerio.mema.ble.multiconnect;

import android.bluetooth.BluetoothDevice;

public interface IDeviceLogger {
    void log(BluetoothDevice device, int devicePosition, String msg);

    void log(BluetoothDevice device, int priority, int devicePosition, Object... args);
}
