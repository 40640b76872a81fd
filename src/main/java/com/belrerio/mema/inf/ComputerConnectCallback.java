/*
 * Declares the events a listener hears from a bike computer link: connection start, success,
 * failure and disconnect, device information and settings, sensor updates, firmware update state,
 * power changes, record-file transfer progress and completion, the password lock and pairing. An
 * implementer must supply every method, since none has a default body.
 */
package com.belrerio.mema.inf;

import com.belrerio.mema.ble.bean.DeviceSettingBean;

/**
 * 码表连接、同步、文件传输等回调
 */
public interface ComputerConnectCallback {
    void onStartConnect();

    void onConnectStart();

    void onConnectFail();

    void computerConnected(String macAddress);

    void disconnectComputer(String macAddress);

    void deviceInformation();

    void settingFinish(DeviceSettingBean deviceSettingBean);

    void scanSensorUpdate();

    void deviceSensorUpdate();

    void otaCallback(int state);

    void powerChange(int value);

    void recordProgress(int total, int current);

    void readAFitFlame(int fileIndex, int flameNum);

    void fileFinish(String fileName, int motionType, String filePath, String fitNumber);

    void sendAFileFlameToDevice(int index, int len, byte[] data);

    void devState(int cmd, String gdVersion, String bleVersion);

    void onLoadFileListOK();

    void onLoadDataOk();

    void hasPw();

    void noPw();

    void unLockSuccess();

    void unLockFail();

    void setPwSuccess();

    void setPwFail();

    /**
     * Unlike setting a password, which reports through a success and a fail method, the forced set
     * reports its outcome as one int.
     */
    void forceSetPw(int res);

    void pairSuccess();

    void pairFail();

    void cancelPair();
}
