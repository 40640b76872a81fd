/*
 * Event wrapping one scanned fastble BleDevice, which is null until setBleDevice runs.
 */
package com.belrerio.mema.eventbus;

import com.clj.fastble.data.BleDevice;

/**
 * 扫描到蓝牙设备
 */
public class BleScanEvent {
    private BleDevice bleDevice;

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}
