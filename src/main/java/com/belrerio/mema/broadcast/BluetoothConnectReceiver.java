/*
 * Handles Bluetooth pairing-request broadcasts by logging the pairing variant, whether a pairing
 * key came with the request, and the requesting device's name. It only reads and logs the request
 * and does not answer it.
 */
package com.belrerio.mema.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothConnectReceiver extends BroadcastReceiver {
    private final static String TAG = "BluetoothConnect";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "BluetoothConnect -> BluetoothConnectReceiver start!");
        // Any other broadcast action does nothing beyond the start log line.
        if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            //获取需要配对的设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Both extras fall back to BluetoothDevice.ERROR when absent, which lets the next log
            // line tell a missing key from a real one.
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                    BluetoothDevice.ERROR);
            Log.e(TAG, "type==" + type);
            int pairingKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY,
                    BluetoothDevice.ERROR);
            // the pairing key itself is never written to the log
            Log.e(TAG, "pairingKey==" + (pairingKey != BluetoothDevice.ERROR ? "***" : String.valueOf(pairingKey)));

            // A missing device extra or a denied Bluetooth permission makes this throw; catching
            // it lets the receiver return normally.
            try {
                String deviceName = device.getName();
                Log.e(TAG, "BluetoothConnect -> Device Name = " + deviceName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
