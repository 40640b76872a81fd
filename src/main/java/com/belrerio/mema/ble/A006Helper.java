/*
 * Runs the phone side of a framed file-transfer exchange with a device. dealA006 queues raw
 * incoming bytes onto a dedicated background thread, dealData rebuilds them into frames, and
 * pairCompleteData acts on each frame according to its cid and sid bytes. A transfer starts when
 * one of the send or upgrade methods loads bytes into sendFileBytes and sends a summary; the
 * device then asks for slices by offset, and the helper answers from that buffer until a
 * completion frame arrives. When Constant.isUpdating is set, device types outside the listed ones
 * get gd.bin and then ble.bin, with isGDUpdateOk tracking the phase. deviceViewModel.isSendFile is
 * the busy flag that blocks a new transfer, and isStopSend blocks replies until startSendGpx or
 * clearData clears it.
 */
package com.belrerio.mema.ble;

import android.os.Handler;
import android.os.HandlerThread;

import com.belrerio.mema.eventbus.FileSendFailEvent;
import com.belrerio.mema.eventbus.FileSendResultEvent;
import com.belrerio.mema.eventbus.FileStorageEvent;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.viewmodel.DeviceViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class A006Helper {
    /**
     * Length of sendFileBytes; it bounds every slice served to the device.
     */
    private int sendFileCount;
    /**
     * Type code sent in the summary and copied into every event; upgradeGD uses 1 and upgradeBle
     * uses 2, and type 5 gets extra handling in the completion and busy checks.
     */
    private int sendFileType;
    private ComputerConnectCallback mComputerConnectCallback;

    private Handler sendFileHandler;
    /**
     * Set by stopSendGpx; while true, new sends are refused, data requests get no reply and
     * storage events are not posted.
     */
    private boolean isStopSend;
    private ReceiveMonitor receiveMonitor;
    private DeviceViewModel deviceViewModel;
    private String sendFileName;
    /**
     * Whole file held in memory for the current transfer; null means no file is loaded, and a data
     * request then cancels the transfer.
     */
    private byte[] sendFileBytes = null;
    /**
     * First start offset the device requested in a transfer; -1 marks that none has arrived since
     * the last start or reset.
     */
    private int startSize;
    /**
     * During a two-phase upgrade, true means the GD image is done and the BLE image is being sent,
     * so the next successful completion ends the upgrade.
     */
    private boolean isGDUpdateOk = false;
    private HandlerThread sendFileHandlerThread;

    public A006Helper(DeviceViewModel deviceViewModel, ComputerConnectCallback callback, ReceiveMonitor receiveMonitor) {
        this.deviceViewModel = deviceViewModel;
        this.mComputerConnectCallback = callback;
        this.receiveMonitor = receiveMonitor;
        // Parsing through dealA006 and the posted file loads run one at a time on this thread.
        sendFileHandlerThread = new HandlerThread("send_file");
        sendFileHandlerThread.start();
        sendFileHandler = new Handler(sendFileHandlerThread.getLooper());
    }

    /**
     * 在发送线程中解析收到的数据
     */
    public void dealA006(byte[] value) {
        // Posting moves frame parsing off the caller's thread and keeps it in arrival order. Any
        // exception, such as a frame too short for the fields its cid and sid read, drops the rest
        // of this chunk and resets the parser.
        sendFileHandler.post(() -> {
            try {
                dealData(value);
            } catch (Exception e) {
                e.printStackTrace();
                reSetState();
            }
        });
    }

    /**
     * Parser state carries over between calls, so one frame may span several received chunks.
     */
    private int curState = state_get_head;

    private final static int state_get_head = 1;
    private final static int state_get_len = 2;
    private final static int state_get_cid = 3;
    private final static int state_get_sid = 4;
    private final static int state_get_content = 5;
    private final static int state_get_end = 7;

    /**
     * Number of bytes of the current frame read so far, counting the head and length bytes.
     */
    private int index;
    /**
     * Value of the length byte: the count of cid, sid and payload bytes, without the head, the
     * length byte or the end marker.
     */
    private int flameLen;
    private final List<Byte> receiveData = new ArrayList<>();

    /**
     * Frame layout is 0x01, length, cid, sid, payload, 0x04. Example: 01 03 05 04 07 04 has length
     * 3; after sid, index is 4; the one payload byte makes it 5 = 3 + 2, and the final 04
     * completes the frame.
     */
    private void dealData(byte[] value) {
        for (byte curByte : value) {
            switch (curState) {
                case state_get_head:
                    // Bytes that come before a 0x01 head are skipped, which lets the parser find
                    // the next frame after a dropped one.
                    if ((curByte & 0xff) == 1) {
                        receiveData.clear();
                        receiveData.add(curByte);
                        index = 1;
                        curState = state_get_len;
                    }
                    break;
                case state_get_len:
                    index++;
                    flameLen = (curByte & 0xff);
                    // A length below 2 cannot hold cid and sid, so the frame is dropped.
                    if (flameLen < 2) {
                        reSetState();
                    } else {
                        receiveData.add(curByte);
                        curState = state_get_cid;
                    }
                    break;
                case state_get_cid:
                    index++;
                    receiveData.add(curByte);
                    curState = state_get_sid;
                    break;
                case state_get_sid:
                    index++;
                    receiveData.add(curByte);
                    // With length 2 there is no payload, so the next byte must be the end marker.
                    curState = (index == (flameLen + 2)) ? state_get_end : state_get_content;
                    break;
                case state_get_content:
                    index++;
                    receiveData.add(curByte);
                    if (index == (flameLen + 2)) {
                        curState = state_get_end;
                    }
                    break;
                case state_get_end:
                    // Any byte in this state ends the frame; if it is not 0x04 the frame is thrown
                    // away.
                    index = 0;
                    if ((curByte & 0xff) == 4) {
                        receiveData.add(curByte);
                        byte[] completeFrameData = AppUtils.listTobyteArr(receiveData);
                        // Dispatch runs before the reset, so if it throws, reSetState here is
                        // skipped and the catch in dealA006 resets instead.
                        pairCompleteData(completeFrameData);
                    }
                    reSetState();
                    break;
            }
        }
    }

    /**
     * Returns the parser to waiting for a head byte and discards any partial frame.
     */
    public void reSetState() {
        index = 0;
        receiveData.clear();
        curState = state_get_head;
    }

    /**
     * initSendIndex and sendOffsetLen hold the window from the last sid 5 request; sendMutilFlame
     * stops at their sum.
     */
    private int initSendIndex;
    private int sendOffsetLen;

    /**
     * Expects a complete frame as built by dealData: cid at [2], sid at [3], payload from [4].
     * Numbers that span several payload bytes are big-endian.
     */
    public void pairCompleteData(byte[] value) {
        int cid = (value[2] & 0xff);
        int sid = (value[3] & 0xff);
        logMsg("cid==" + cid + ",sid==" + sid);

        if (cid == 5 && sid == 0) {//设备状态查询
            int state = (value[4] & 0xff);

            logMsg("state==" + state);

            // During an upgrade, a state of 1 finishes the upgrade for L2, L2Plus and S2 devices
            // and starts the BLE image for the others; upgradeBle only starts sending if
            // isSendFile is already false.
            if (Constant.isUpdating) {
                if (state == 1) {
                    if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice() || DeviceController.getInstance().isS2Device()) {
                        DeviceController.getInstance().updateGDBLEOK();//不需要升级蓝牙
                    } else {
                        DeviceController.getInstance().setGDUpdateState(true);
                        logMsg("GD升级完成，开始升级蓝牙");
                        upgradeBle();
                    }
                }
            } else {
                int gdLen = (value[5] & 0xff) << 24;
                int gdPartLen = (value[6] & 0xff) << 16;
                int blePartLen = (value[7] & 0xff) << 8;
                int bleLen = (value[8] & 0xff);

                // Four bytes from [5..8] combined big-endian; for example 00 01 00 00 gives 65536.
                int remain = gdLen | gdPartLen | blePartLen | bleLen;

                logMsg("remain==" + remain);

                // Any nonzero state ends the current transfer and clears its busy flag.
                if (state > 0) {
                    deviceViewModel.isSendFile = false;
                    DeviceController.getInstance().reSetGpx();
                }

                logMsg("isStopSend==" + isStopSend);

                if (!isStopSend) {
                    FileStorageEvent fileStorageEvent = new FileStorageEvent();
                    fileStorageEvent.setState(state);
                    fileStorageEvent.setRemain(remain);
                    fileStorageEvent.setFileType(sendFileType);
                    EventBus.getDefault().post(fileStorageEvent);
                }
            }
        } else if (cid == 5 && sid == 1) {//文件数据请求
            // Payload: a 4-byte start offset at [4..7] and a one-byte requested length at [8], so
            // one reply carries at most 255 bytes.
            int fIndex0 = (value[4] & 0xff) << 24;
            int fIndex1 = (value[5] & 0xff) << 16;
            int fIndex2 = (value[6] & 0xff) << 8;
            int fIndex3 = (value[7] & 0xff);

            int startIndex = fIndex0 | fIndex1 | fIndex2 | fIndex3;
            if (startSize == -1) {
                startSize = startIndex;
            }

            int offsetLen = (value[8] & 0xff);

            logMsg("startIndex==" + startIndex);
            logMsg("offsetLen==" + offsetLen);
            logMsg("isStopSend==" + isStopSend);
            logMsg("sendFileCount==" + sendFileCount);
            logMsg("sendFileType==" + sendFileType);

            // A stopped transfer gets no reply, and the end-of-upgrade timer below is not armed
            // either.
            if (isStopSend) return;
            if (sendFileBytes == null) {
                logMsg("sendFileBytes==null");
                DeviceController.getInstance().cancelSendGpx();
            } else if (startIndex < 0 || startIndex > sendFileCount) {
                logMsg("startIndex out of range");
            } else if ((sendFileCount - startIndex) >= 200) {
                offsetLen = Math.min(offsetLen, sendFileCount - startIndex);
                byte[] temp = new byte[offsetLen];
                System.arraycopy(sendFileBytes, startIndex, temp, 0, temp.length);
                mComputerConnectCallback.sendAFileFlameToDevice(startIndex, offsetLen, temp);
            } else {
                offsetLen = sendFileCount - startIndex;
                byte[] temp = new byte[offsetLen];
                System.arraycopy(sendFileBytes, startIndex, temp, 0, temp.length);
                mComputerConnectCallback.sendAFileFlameToDevice(startIndex, offsetLen, temp);
            }

            // After the last slice of an upgrade image, updateOverTask is rescheduled for 5 s
            // later; it finishes the upgrade only if no sid 2 frame cancels it first.
            if (Constant.isUpdating) {
                //已全部发送
                if ((startIndex + offsetLen) == sendFileCount) {
                    handler.removeCallbacks(updateOverTask);
                    handler.postDelayed(updateOverTask, 5000);
                }
            }
        } else if (cid == 5 && sid == 2) {//文件传输完成通知
            // The fallback timer is cancelled first because this frame reports the result itself.
            handler.removeCallbacks(updateOverTask);

            // Cleared before any upgradeBle call below, which would otherwise return early on the
            // busy flag.
            deviceViewModel.isSendFile = false;
            int state = (value[4] & 0xff);
            logMsg("state==" + state);
            logMsg("Constant.isUpdating==" + Constant.isUpdating);
            if (Constant.isUpdating) {
                // State 0 is success. The listed device types finish the upgrade on the first
                // success; the others go through GD and then BLE, and isGDUpdateOk tells which
                // phase just ended.
                if (state == 0) {
                    endTime = System.currentTimeMillis();
                    if (DeviceController.getInstance().isS1Device()) {
                        logMsg("L4 Lite升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                        DeviceController.getInstance().updateGDBLEOK();//L4Lite不需要升级GD
                    } else if (DeviceController.getInstance().isL4Device()) {
                        logMsg("L4升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                        DeviceController.getInstance().updateGDBLEOK();//L4不需要升级BLE
                    } else if (DeviceController.getInstance().isM22Device()) {
                        logMsg("M22升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                        DeviceController.getInstance().updateGDBLEOK();
                    } else if (DeviceController.getInstance().isS2Device()) {
                        logMsg("S2升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                        DeviceController.getInstance().updateGDBLEOK();
                    } else if (DeviceController.getInstance().isL3Device()) {
                        logMsg("L3升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                        DeviceController.getInstance().updateGDBLEOK();
                    } else if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice()) {
                        logMsg("L2升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                        DeviceController.getInstance().updateGDBLEOK();//L2不需要升级BLE
                    } else {
                        logMsg("isGDUpdateOk==" + isGDUpdateOk);
                        if (isGDUpdateOk) {
                            //ble升级成功
                            logMsg("总的升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                            DeviceController.getInstance().updateGDBLEOK();
                            isGDUpdateOk = false;
                        } else {
                            logMsg("GD升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                            DeviceController.getInstance().setGDUpdateState(true);//gd升级完，开始升级蓝牙
                            isGDUpdateOk = true;
                            logMsg("GD升级完成，开始升级蓝牙");
                            upgradeBle();
                        }
                    }
                } else if (state == 1) {
                    if (isGDUpdateOk) {
                        logMsg("ble校验失败");
                        upgradeBle();//继续升级ble
                    } else {
                        logMsg("GD校验失败");
                    }
                }
            } else {
                // On success outside an upgrade, the buffer is released and file info is fetched
                // again; type 0 also clears the last route. A failure with type 5 still fetches
                // file info again.
                if (state == 0) {
                    DeviceController.getInstance().replyFinish();
                    sendFileBytes = null;
                    if (sendFileType == 0) {
                        DeviceController.getInstance().setLastRoute("", "");
                        DeviceController.getInstance().setDeviceFileState();
                    }
                    DeviceController.getInstance().queryAllFileInfo();
                } else if(sendFileType==5){
                    DeviceController.getInstance().queryAllFileInfo();
                }
                // The result event is posted for success and for failure.
                FileSendResultEvent fileSendResultEvent = new FileSendResultEvent();
                fileSendResultEvent.setState(state);
                fileSendResultEvent.setFileType(sendFileType);
                EventBus.getDefault().post(fileSendResultEvent);
            }
            // Resets the first-offset marker for the next transfer.
            startSize = -1;
        } else if (cid == 5 && sid == 3) {//设备状态查询
            // Only the low 7 bits of the state byte are used; the versions come from [5..7] and
            // [8..10], so bytes 1, 2, 3 become "1.2.3".
            int state = (value[4] & 0x7f);

            logMsg("state==" + state);

            String gdVersion = (value[5] & 0xff) + "." + (value[6] & 0xff) + "." + (value[7] & 0xff);
            String bleVersion = (value[8] & 0xff) + "." + (value[9] & 0xff) + "." + (value[10] & 0xff);

            logMsg("gdVersion==" + gdVersion);
            logMsg("bleVersion==" + bleVersion);
            mComputerConnectCallback.devState(state, gdVersion, bleVersion);
        } else if (cid == 5 && sid == 4) {//升级码消息通知
            // Only logged; no state changes.
            int state = (value[4] & 0xff);
            logMsg("upgradeGD state==" + state);
        } else if (cid == 5 && sid == 5) {//文件更新请求
            // Unlike sid 1, the length here is two bytes at [8..9], and the reply goes out in
            // 200-byte chunks through sendMutilFlame instead of one slice.
            int fIndex0 = (value[4] & 0xff) << 24;
            int fIndex1 = (value[5] & 0xff) << 16;
            int fIndex2 = (value[6] & 0xff) << 8;
            int fIndex3 = (value[7] & 0xff);

            int startIndex = fIndex0 | fIndex1 | fIndex2 | fIndex3;

            if (startSize == -1) {
                startSize = startIndex;
            }
            // Saved so that later sendMutilFlame calls know where this request's window ends.
            initSendIndex = startIndex;

            int offsetLen0 = (value[8] & 0xff) << 8;
            int offsetLen1 = (value[9] & 0xff);

            int offsetLen = offsetLen0 | offsetLen1;
            sendOffsetLen = offsetLen;

            logMsg("startIndex==" + startIndex);
            logMsg("offsetLen==" + offsetLen);
            logMsg("isStopSend==" + isStopSend);
            logMsg("sendFileCount==" + sendFileCount);
            logMsg("sendFileType==" + sendFileType);

            sendMutilFlame(startIndex);
        } else {
            // Any other cid and sid pair is passed to receiveMonitor unchanged, together with the
            // tag 40966.
            if (receiveMonitor != null) {
                receiveMonitor.handlerReceive(value, 40966);
            }
        }
    }

    private long startTime, endTime;

    /**
     * Fallback run by updateOverTask when an upgrade's last slice went out but no completion frame
     * followed. It ends the upgrade like a state 0 completion, except that for device types not
     * listed it acts only in the BLE phase and never moves from GD to BLE.
     */
    private void updateOver() {
        if (Constant.isUpdating) {
            logMsg("updateOver");
            endTime = System.currentTimeMillis();
            if (DeviceController.getInstance().isS1Device()) {
                logMsg("L4 Lite升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                DeviceController.getInstance().updateGDBLEOK();//L4Lite不需要升级GD
            } else if (DeviceController.getInstance().isL4Device()) {
                logMsg("L4升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                DeviceController.getInstance().updateGDBLEOK();//L4不需要升级BLE
            } else if (DeviceController.getInstance().isM22Device()) {
                logMsg("M22升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                DeviceController.getInstance().updateGDBLEOK();
            } else if (DeviceController.getInstance().isS2Device()) {
                logMsg("S2升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                DeviceController.getInstance().updateGDBLEOK();
            } else if (DeviceController.getInstance().isL3Device()) {
                logMsg("L3升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                DeviceController.getInstance().updateGDBLEOK();
            } else if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice()) {
                logMsg("L2升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                DeviceController.getInstance().updateGDBLEOK();//L2不需要升级BLE
            } else {
                logMsg("isGDUpdateOk==" + isGDUpdateOk);
                if (isGDUpdateOk) {
                    //ble升级成功
                    logMsg("总的升级消耗时长==" + ((endTime - startTime) / 1000) + "s");
                    DeviceController.getInstance().updateGDBLEOK();
                    isGDUpdateOk = false;
                }
            }
        }
    }

    /**
     * Sends one chunk starting at index: 200 bytes, or the rest of the file if fewer are left,
     * plus the full file length. It sends nothing once index reaches initSendIndex +
     * sendOffsetLen. Example: after a sid 5 request at 0 with length 1000, this sends bytes
     * 0..199, and a call with index 1000 returns at once.
     */
    public void sendMutilFlame(int index) {
        if (isStopSend) return;
        if (index >= (initSendIndex + sendOffsetLen)) return;
        if (sendFileBytes == null) {
            logMsg("sendFileBytes==null");
            DeviceController.getInstance().cancelSendGpx();
            return;
        }
        if (index < 0 || index > sendFileCount) {
            logMsg("index out of range");
            return;
        }
        if ((sendFileCount - index) >= 200) {
            int sendLen = 200;
            byte[] temp = new byte[sendLen];
            System.arraycopy(sendFileBytes, index, temp, 0, temp.length);
            DeviceController.getInstance().sendMutilFlameToDevice(index, sendLen, temp, sendFileCount);
        } else {
            int sendLen = sendFileCount - index;
            byte[] temp = new byte[sendLen];
            System.arraycopy(sendFileBytes, index, temp, 0, temp.length);
            DeviceController.getInstance().sendMutilFlameToDevice(index, sendLen, temp, sendFileCount);
        }

    }

    /**
     * Resends the summary of the file already loaded, after a 1 s delay on the send thread.
     * Clearing the send handler first also drops any received data that dealA006 queued but has
     * not parsed yet.
     */
    public void reSendFileSummaryToDevice() {
        deviceViewModel.isSendFile = true;
        sendFileHandler.removeCallbacksAndMessages(null);
        sendFileHandler.postDelayed(() -> {
            DeviceController.getInstance().sendFileSummaryToDevice(sendFileType, sendFileCount, sendFileName, sendFileBytes);
        }, 1000);
    }

    /**
     * Does nothing while another transfer is marked busy or sending is stopped. The file is read
     * on the send thread; if it is missing or gives null bytes, nothing is sent and isSendFile
     * stays false, though sendFileName and sendFileType are still replaced.
     */
    public void sendFileToDevice(int fileType, String filePath) {
        logMsg("isSendFile==" + deviceViewModel.isSendFile);
        logMsg("isStopSend==" + isStopSend);
        if (deviceViewModel.isSendFile) {
            if (sendFileType == 5) {
                logMsg("正在下发星历");
            }
            return;
        }
        if (isStopSend) return;

        // Drops pending send-thread work, including unparsed incoming data, so this load runs
        // next.
        sendFileHandler.removeCallbacksAndMessages(null);
        sendFileHandler.post(() -> {
            File f = new File(filePath);
            sendFileName = f.getName();
            sendFileType = fileType;
            if (f.exists()) {
                sendFileBytes = AppUtils.getBytesByFile(filePath);
            } else {
                sendFileBytes = null;
            }
            if (sendFileBytes != null) {
                sendFileCount = sendFileBytes.length;

                logMsg("sendFileName==" + sendFileName);
                logMsg("sendFilePath==" + filePath);
                logMsg("sendFileCount==" + sendFileCount);
                logMsg("sendFileType==" + sendFileType);

                // Each new transfer resets startSize, sets the busy flag and records startTime for
                // the duration logs.
                startSize = -1;
                deviceViewModel.isSendFile = true;
                DeviceController.getInstance().sendFileSummaryToDevice(sendFileType, sendFileCount, sendFileName, sendFileBytes);
                startTime = System.currentTimeMillis();
            }
        });
    }


    /**
     * Same flow as the path version, but uses the caller's array as it is; a null array sends
     * nothing.
     */
    public void sendFileToDevice(int fileType, String fileName, byte[] bytes) {
        logMsg("isSendFile==" + deviceViewModel.isSendFile);
        logMsg("isStopSend==" + isStopSend);
        if (deviceViewModel.isSendFile) {
            if (sendFileType == 5) {
                logMsg("正在下发星历");
            }
            return;
        }
        if (isStopSend) return;

        sendFileHandler.removeCallbacksAndMessages(null);
        sendFileHandler.post(() -> {
            sendFileName = fileName;
            sendFileType = fileType;
            sendFileBytes = bytes;
            if (sendFileBytes != null) {
                sendFileCount = sendFileBytes.length;

                logMsg("sendFileName==" + sendFileName);
                logMsg("sendFileCount==" + sendFileCount);
                logMsg("sendFileType==" + sendFileType);

                startSize = -1;
                deviceViewModel.isSendFile = true;
                DeviceController.getInstance().sendFileSummaryToDevice(sendFileType, sendFileCount, sendFileName, sendFileBytes);
                startTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Starts the GD phase of an upgrade directly on the caller's thread, loading gd.bin from the
     * external files directory. sendFileType and sendFileName are set before the busy check, so
     * they change even when it returns early.
     */
    public void upgradeGD() {
        isGDUpdateOk = false;
        sendFileType = 1;
        sendFileName = "gd.bin";

        logMsg("upgradeGD isSendFile==" + deviceViewModel.isSendFile);

        if (deviceViewModel.isSendFile) {
            return;
        }

        sendFileType = 1;
        sendFileName = "gd.bin";

        sendFileHandler.removeCallbacksAndMessages(null);

        String filePath = FileUtil.getExternalFilesDir() + File.separator + "gd.bin";

        File f = new File(filePath);
        if (f.exists()) {
            sendFileBytes = AppUtils.getBytesByFile(filePath);
        } else {
            sendFileBytes = null;
        }

        if (sendFileBytes != null) {
            sendFileCount = sendFileBytes.length;

            logMsg("sendFileName==" + sendFileName);
            logMsg("sendFilePath==" + filePath);
            logMsg("sendFileCount==" + sendFileCount);
            logMsg("sendFileType==" + sendFileType);

            startSize = -1;
            deviceViewModel.isSendFile = true;
            DeviceController.getInstance().sendFileSummaryToDevice(sendFileType, sendFileCount, sendFileName, sendFileBytes);
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts the BLE phase with ble.bin. isGDUpdateOk is set to true first, so a later success or
     * failure is handled as the BLE phase even if this call returns early on the busy flag.
     */
    public void upgradeBle() {
        isGDUpdateOk = true;
        sendFileType = 2;
        sendFileName = "ble.bin";

        logMsg("upgradeBle isSendFile==" + deviceViewModel.isSendFile);

        if (deviceViewModel.isSendFile) {
            return;
        }

        sendFileHandler.removeCallbacksAndMessages(null);

        String filePath = FileUtil.getExternalFilesDir() + File.separator + sendFileName;

        File f = new File(filePath);
        if (f.exists()) {
            sendFileBytes = AppUtils.getBytesByFile(filePath);
        } else {
            sendFileBytes = null;
        }

        if (sendFileBytes != null) {
            sendFileCount = sendFileBytes.length;

            logMsg("sendFileName==" + sendFileName);
            logMsg("sendFilePath==" + filePath);
            logMsg("sendFileCount==" + sendFileCount);
            logMsg("sendFileType==" + sendFileType);

            deviceViewModel.isSendFile = true;

            startSize = -1;
            DeviceController.getInstance().sendFileSummaryToDevice(sendFileType, sendFileCount, sendFileName, sendFileBytes);
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Same as upgradeGD, but with a type and file name chosen by the caller; the parameters hide
     * the fields, so the fields need this.
     */
    public void upgradeLDevice(int sendFileType, String sendFileName) {
        isGDUpdateOk = false;
        this.sendFileType = sendFileType;
        this.sendFileName = sendFileName;

        logMsg("upgradeGD isSendFile==" + deviceViewModel.isSendFile);

        if (deviceViewModel.isSendFile) {
            return;
        }

        this.sendFileType = sendFileType;
        this.sendFileName = sendFileName;

        sendFileHandler.removeCallbacksAndMessages(null);

        String filePath = FileUtil.getExternalFilesDir() + File.separator + sendFileName;

        File f = new File(filePath);
        if (f.exists()) {
            sendFileBytes = AppUtils.getBytesByFile(filePath);
        } else {
            sendFileBytes = null;
        }

        if (sendFileBytes != null) {
            sendFileCount = sendFileBytes.length;

            logMsg("sendFileName==" + this.sendFileName);
            logMsg("sendFilePath==" + filePath);
            logMsg("sendFileCount==" + sendFileCount);
            logMsg("sendFileType==" + this.sendFileType);

            deviceViewModel.isSendFile = true;
            startSize = -1;
            DeviceController.getInstance().sendFileSummaryToDevice(this.sendFileType, sendFileCount, this.sendFileName, sendFileBytes);
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 文件发送失败
     */
    public void sendFileFail() {
        // Clears the busy flag so a new transfer can start, drops queued send-thread work and
        // reports the failure with the current type.
        deviceViewModel.isSendFile = false;
        sendFileHandler.removeCallbacksAndMessages(null);

        FileSendFailEvent fileSendFailEvent = new FileSendFailEvent();
        fileSendFailEvent.setFileType(sendFileType);
        EventBus.getDefault().post(fileSendFailEvent);
    }

    /**
     * Lifts the stop set by stopSendGpx; it does not start a transfer by itself.
     */
    public void startSendGpx() {
        isStopSend = false;
        startTime = System.currentTimeMillis();
    }

    /**
     * Stops replies to the device until startSendGpx or clearData runs; queued send-thread work is
     * discarded.
     */
    public void stopSendGpx() {
        deviceViewModel.isSendFile = false;
        isStopSend = true;
        startSize = -1;
        sendFileHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 打印日志
     */
    private void logMsg(String content) {
        DeviceController.getInstance().logMsg(content);
    }

    /**
     * Returns all transfer state to its starting values and lifts the stop flag; close also
     * cancels the upgrade timer.
     */
    public void clearData() {
        initSendIndex = 0;
        sendOffsetLen = 0;
        isStopSend = false;
        sendFileHandler.removeCallbacksAndMessages(null);
        sendFileBytes = null;
        startSize = -1;
        isGDUpdateOk = false;
        sendFileName = null;
        sendFileType = 0;
        sendFileCount = 0;
    }

    /**
     * Created with the Looper of the thread that constructs this helper, so updateOver runs there
     * and not on the send thread.
     */
    private Handler handler = new Handler();

    private final Runnable updateOverTask = new Runnable() {
        @Override
        public void run() {
            updateOver();
        }
    };

    /**
     * Final teardown: once the send thread has quit, later posts from dealA006 or the send methods
     * are not run.
     */
    public void close() {
        clearData();
        if (sendFileHandler != null) {
            sendFileHandler.removeCallbacksAndMessages(null);
        }
        if (sendFileHandlerThread != null) {
            sendFileHandlerThread.quit();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
