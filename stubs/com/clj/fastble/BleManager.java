// Stand-in for FastBle (com.clj.fastble), not the library: the scan reports what Android's
// BluetoothLeScanner finds.
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final Map<String, BleDevice> found = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /**
     * A scan already running is finished first. The scan stops after the rule's time-out.
     */
    public void scan(BleScanCallback callback) {
        // A scan still running is stopped and reported through its onScanFinished before the new
        // one starts, whereas FastBle refuses the new scan and calls onScanStarted(false).
        cancelScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            callback.onScanStarted(false);
            return;
        }
        found.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> onFound(result));
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(BleManager.this::cancelScan);
            }
        };
        try {
            leScanner.startScan(scanCallback);
        } catch (SecurityException e) {
            scanCallback = null;
            bleScanCallback = null;
            callback.onScanStarted(false);
            return;
        }
        scanner = leScanner;
        callback.onScanStarted(true);
        if (scanRuleConfig.getScanTimeOut() > 0) {
            handler.postDelayed(this::cancelScan, scanRuleConfig.getScanTimeOut());
        }
    }

    private void onFound(ScanResult result) {
        if (bleScanCallback == null) {
            return;
        }
        String mac = result.getDevice().getAddress();
        if (found.containsKey(mac)) {
            return;
        }
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
        found.put(mac, device);
        bleScanCallback.onScanning(device);
    }

    public void cancelScan() {
        handler.removeCallbacksAndMessages(null);
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (RuntimeException e) {
            // adapter already off
        }
        BleScanCallback callback = bleScanCallback;
        scanner = null;
        scanCallback = null;
        bleScanCallback = null;
        callback.onScanFinished(new ArrayList<>(found.values()));
    }
}
