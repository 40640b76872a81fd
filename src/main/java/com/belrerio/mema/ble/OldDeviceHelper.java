/*
 * Sits between the BLE link and the app for devices on the older protocol. Outgoing A001 setting
 * and command frames and A003 file frames are posted to the shared setting Handler, while incoming
 * A002 answers and A004 file chunks are decoded here. Device info, settings, OTA results and
 * sensor lists go out through the ComputerConnectCallback. Sensor results for delete, power adjust
 * and crank length go out on EventBus, and sensor beans are upserted into the lists held by the
 * DeviceViewModel. nextSendAt spaces queued writes, while fileData and nextSeq hold the file being
 * assembled until its last chunk arrives; clearData resets all three and drops queued writes.
 */
package com.belrerio.mema.ble;

import android.os.Handler;
import android.os.SystemClock;

import com.belrerio.mema.bean.ScanSensorBean;
import com.belrerio.mema.bean.SensorValueBean;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.ble.bean.DeviceSettingBean;
import com.belrerio.mema.db.entity.DeviceInformation;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.eventbus.AdjustPowerEvent;
import com.belrerio.mema.eventbus.DelDevSensorEvent;
import com.belrerio.mema.eventbus.ErrorFitEvent;
import com.belrerio.mema.eventbus.PowerCrankLenEvent;
import com.belrerio.mema.eventbus.PowerCrankLenSetEvent;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.viewmodel.DeviceViewModel;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

/**
 * 旧协议设备：A001/A003 写入排队，A002/A004 应答解析。
 * Writes go out one at a time on the setting thread, SEND_GAP ms apart. A002 frames are scope,
 * length, payload: scope 0x01 device info, 0x02 OTA answer, 0x04 sub 0x00 the device settings,
 * 0x05 sensor answers; every other frame goes to the ReceiveMonitor as an A002 frame.
 * A004 history frames are seq (2 bytes), total (2 bytes), data; the last one completes the file.
 */
public class OldDeviceHelper {
    /**
     * Milliseconds between queued writes; raising it delays every frame of a batch by that much
     * more.
     */
    private static final long SEND_GAP = 100;

    private final DeviceViewModel deviceViewModel;
    private final ComputerConnectCallback mComputerConnectCallback;
    private final ReceiveMonitor receiveMonitor;
    private final Handler settingHandler;
    /**
     * Uptime in milliseconds of the next free send slot; zero means the next write may go at once.
     */
    private long nextSendAt;
    private final ByteArrayOutputStream fileData = new ByteArrayOutputStream();
    /**
     * Sequence number the next A004 chunk must carry, which equals the number of chunks already
     * held in fileData.
     */
    private int nextSeq;

    /**
     * receiveMonitor may be null, and unmatched A002 frames are then dropped. The handler is
     * shared state: clearData empties all of it, not only the writes posted here.
     */
    public OldDeviceHelper(DeviceViewModel deviceViewModel, ComputerConnectCallback callback,
                           ReceiveMonitor receiveMonitor, Handler settingHandler) {
        this.deviceViewModel = deviceViewModel;
        this.mComputerConnectCallback = callback;
        this.receiveMonitor = receiveMonitor;
        this.settingHandler = settingHandler;
    }

    private void enqueue(Runnable send, boolean first) {
        // Front-of-queue frames go out at once and neither read nor move nextSendAt, so they can
        // land within SEND_GAP of a spaced frame.
        if (first) {
            settingHandler.postAtFrontOfQueue(send);
            return;
        }
        // postAtTime works on the uptime clock, hence uptimeMillis. Example: with nextSendAt 0 and
        // now 1000, the write posts at 1000 and sets 1100. A call at now 1010 posts at 1100 and
        // sets 1200, and a call after an idle gap at now 1500 posts at 1500.
        long now = SystemClock.uptimeMillis();
        long at = Math.max(now, nextSendAt);
        nextSendAt = at + SEND_GAP;
        settingHandler.postAtTime(send, at);
    }

    public void sendComputerData(CommandEntity commandEntity) {
        // The array is captured now but sent later, so changing its contents before the slot comes
        // would send the changed bytes.
        byte[] data = commandEntity.getData();
        enqueue(() -> DeviceController.getInstance().sendA001Data(data), false);
    }

    /**
     * isUpRtc puts the frame ahead of those still waiting.
     */
    public void sendBleSettingData(byte[] data, boolean isUpRtc) {
        enqueue(() -> DeviceController.getInstance().sendA001Data(data), isUpRtc);
    }

    public void sendFileData(CommandEntity commandEntity) {
        byte[] data = commandEntity.getData();
        enqueue(() -> DeviceController.getInstance().sendA003Data(data), false);
    }

    public void clearData() {
        // Removes every pending Runnable and message on the handler, queued writes included, so
        // none of them reaches the device.
        settingHandler.removeCallbacksAndMessages(null);
        // Zero lets the next write go at once instead of waiting behind the slots of dropped
        // frames.
        nextSendAt = 0;
        fileData.reset();
        nextSeq = 0;
    }

    /**
     * A002
     */
    public void getSettingData(byte[] data) {
        // Frames shorter than scope, length and one payload byte are ignored.
        if (data.length < 3) {
            return;
        }
        // Payload fields start at index 2, after the scope and length bytes.
        int scope = data[0] & 0xff;
        if (scope == 0x01) {
            DeviceInformation info = new DeviceInformation();
            info.setMacAddress(DeviceController.getInstance().getMac());
            // Each field is one unsigned byte, masked with 0xff so values from 0x80 up read as 128
            // to 255 rather than as negatives.
            info.setProtocolVer(data[2] & 0xff);
            info.setAttachPara(data[3] & 0xff);
            info.setBTVer(data[4] & 0xff);
            info.setDevSoftInfo(data[5] & 0xff);
            info.setFontLibVer(data[6] & 0xff);
            info.setPicLibVer(data[7] & 0xff);
            info.setSdk(data[8] & 0xff);
            info.setSd(data[9] & 0xff);
            info.setLanguage(data[10] & 0xff);
            info.setUnitType(data[11] & 0xff);
            // Stored on the controller before the callback fires, so the callback can read it back
            // from DeviceController.
            DeviceController.getInstance().setmDeviceInformation(info);
            mComputerConnectCallback.deviceInformation();
        } else if (scope == 0x02) {
            mComputerConnectCallback.otaCallback(data[2] & 0xff);
        } else if (scope == 0x04 && (data[2] & 0xff) == 0x00) {
            DeviceSettingBean bean = new DeviceSettingBean();
            bean.setSelectLanguage(data[3] & 0xff);
            bean.setTimeType(data[4] & 0xff);
            bean.setSound(data[5] & 0xff);
            bean.setInformationSwitch(data[6] & 0xff);
            // Odo and altitude are 4-byte big-endian values at offsets 7 and 11; see int32.
            bean.setOdo(int32(data, 7));
            bean.setAltitude(int32(data, 11));
            mComputerConnectCallback.settingFinish(bean);
        } else if (scope == 0x05) {
            sensorAnswer(data);
        } else if (receiveMonitor != null) {
            receiveMonitor.handlerReceive(data, 0xA002);
        }
    }

    /**
     * 0x05 answers: sub id, sensor id, then result (and crank length for 0x07).
     * The sensor frames are laid out beside the commands of BleCommandManager, as the code names
     * none: 0x05, 0x06 and 0x0E (one per sensor the Di2, shift or sensor search finds) carry sensor
     * id, type, BLE (1) or ANT+ (0), value (wheel, 4 bytes), name length and UTF-8 name; 0x10 (one
     * per paired sensor, sent after connecting and again when one is added or changes) carries
     * sensor id, type, BLE, connected, battery, lock state, wheel (4 bytes), tail light mode, turn,
     * stop, sync, laser mode, warning display mode, warning, warning sound, bike light mode, name
     * length and name.
     */
    private void sensorAnswer(byte[] data) {
        // Sub ids not listed below are ignored, with no event and no callback.
        int sub = data[2] & 0xff;
        int sensorKey = data[3] & 0xff;
        if (sub == 0x01) {
            DelDevSensorEvent event = new DelDevSensorEvent();
            event.setSensorKey(sensorKey);
            EventBus.getDefault().post(event);
        } else if (sub == 0x04) {
            AdjustPowerEvent event = new AdjustPowerEvent();
            event.setSensorKey(sensorKey);
            event.setResult(data[4] & 0xff);
            EventBus.getDefault().post(event);
        } else if (sub == 0x07) {
            PowerCrankLenEvent event = new PowerCrankLenEvent();
            event.setSensorKey(sensorKey);
            event.setResult(data[4] & 0xff);
            // Two bytes, big-endian: 0x00 followed by 0xAF gives 175.
            event.setLen(((data[5] & 0xff) << 8) | (data[6] & 0xff));
            EventBus.getDefault().post(event);
        } else if (sub == 0x08) {
            PowerCrankLenSetEvent event = new PowerCrankLenSetEvent();
            event.setSensorKey(sensorKey);
            event.setResult(data[4] & 0xff);
            EventBus.getDefault().post(event);
        } else if (sub == 0x05 || sub == 0x06 || sub == 0x0E) {
            ScanSensorBean bean = new ScanSensorBean();
            bean.setSensorKey(sensorKey);
            bean.setSensorType(data[4] & 0xff);
            // Only a byte of exactly 1 counts as true; 0 and every other value read as false.
            bean.setBle(data[5] == 1);
            bean.setValue(int32(data, 6));
            bean.setName(name(data, 10));
            // Replaces the entry with the same sensor id in the view model's scan list, or appends
            // the bean, then tells the callback that the list changed.
            put(deviceViewModel.mScanList, bean, ScanSensorBean::getSensorKey);
            mComputerConnectCallback.scanSensorUpdate();
        } else if (sub == 0x10) {
            SensorValueBean bean = new SensorValueBean();
            bean.setSensorKey(sensorKey);
            bean.setType(data[4] & 0xff);
            bean.setBle(data[5] == 1);
            bean.setConnect(data[6] == 1);
            bean.setBattery(data[7] & 0xff);
            bean.setLockState(data[8] & 0xff);
            bean.setWheelValue(int32(data, 9));
            bean.setLightingMode(data[13] & 0xff);
            bean.setTurn(data[14] == 1);
            bean.setStop(data[15] == 1);
            bean.setSync(data[16] == 1);
            bean.setLaserMode(data[17] & 0xff);
            bean.setWarnShowMode(data[18] & 0xff);
            bean.setWarnState(data[19] & 0xff);
            bean.setWarnVoiceState(data[20] & 0xff);
            bean.setBikeLightMode(data[21] & 0xff);
            bean.setSensorName(name(data, 22));
            // Same upsert into the paired-sensor list, keyed by sensor id.
            put(deviceViewModel.mSensorList, bean, SensorValueBean::getSensorKey);
            mComputerConnectCallback.deviceSensorUpdate();
        }
    }

    /**
     * A sensor already listed is replaced where it stands; a new one goes last.
     */
    private static <T> void put(List<T> list, T bean, ToIntFunction<T> key) {
        int i = 0;
        // This is a linear scan; if the list already holds two entries with the same key, only the
        // first is replaced.
        while (i < list.size() && key.applyAsInt(list.get(i)) != key.applyAsInt(bean)) {
            i++;
        }
        if (i < list.size()) {
            list.set(i, bean);
        } else {
            list.add(bean);
        }
    }

    private static String name(byte[] d, int i) {
        // d[i] is the unsigned UTF-8 byte count and the text starts at i+1; for example, d[10] = 3
        // takes bytes 11 to 13.
        return new String(d, i + 1, d[i] & 0xff, StandardCharsets.UTF_8);
    }

    private static int int32(byte[] d, int i) {
        // Big-endian and signed: 00 00 01 2C gives 300, while a top byte of 0x80 or more gives a
        // negative int.
        return ((d[i] & 0xff) << 24) | ((d[i + 1] & 0xff) << 16) | ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
    }

    /**
     * A004, called on the file thread
     */
    public void receivedFileData(byte[] data) {
        if (data.length < 4) {
            return;
        }
        // Both header fields are 2-byte big-endian, so a file can have at most 65535 chunks.
        int seq = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        int total = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        // Seq 0 always starts a fresh file and discards any half-built one, so a restarted
        // transfer needs no clearData.
        if (seq == 0) {
            fileData.reset();
            nextSeq = 0;
        }
        // A frame out of order drops the file; the device starts again from 0.
        if (seq != nextSeq) {
            DeviceController.getInstance().logMsg("A004 seq error==" + HexUtils.bytesToHex(data));
            fileData.reset();
            nextSeq = 0;
            return;
        }
        // Only the bytes after the 4-byte header are kept.
        fileData.write(data, 4, data.length - 4);
        nextSeq++;
        // Reports the count of chunks received so far: after seq 4 of 10, it reports (10, 5).
        mComputerConnectCallback.recordProgress(total, nextSeq);
        // Example: a total of 3 completes on seq 2, when nextSeq becomes 3. A total of 0 completes
        // on the first chunk, since nextSeq 1 is already at least 0.
        if (nextSeq >= total) {
            saveFile(fileData.toByteArray());
            // Reset after saving, so the next seq 0 starts from an empty buffer. saveFile runs on
            // the calling file thread before this line.
            fileData.reset();
            nextSeq = 0;
        }
    }

    private void saveFile(byte[] bytes) {
        // The file is named from local time to the second, in yyyyMMddHHmmss form.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".fit";
        // Colons are stripped from the MAC so it can serve as a single folder name.
        String uri = DeviceController.getInstance().getMac().replaceAll(":", "");
        // The path is built as external files dir / user id / fit_device / MAC folder / file name.
        String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId()
                + File.separator + "fit_device" + File.separator + uri + File.separator + fileName;
        FileUtil.createFolder(path);
        AppUtils.saveBytesToFile(path, bytes);
        // The file is parsed right after writing. A null result posts ErrorFitEvent and skips
        // fileFinish, and nothing here deletes the written file.
        MotionInfoEntity motionInfoEntity = FitHelper.pareAnyFit(path, 1, DeviceController.getInstance().getProductNo(),
                1, UserInfoHelper.getInstance().getUserId());
        if (motionInfoEntity == null) {
            EventBus.getDefault().post(new ErrorFitEvent());
            return;
        }
        // fileFinish receives the bare file name, the motion type and fit number parsed from the
        // file, and the full path.
        mComputerConnectCallback.fileFinish(fileName, motionInfoEntity.getMotionType(), path, motionInfoEntity.getFitNumber());
    }
}
