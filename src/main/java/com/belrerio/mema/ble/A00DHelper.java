/*
 * Rebuilds frames from bytes that arrive in chunks from a connected device and drives a
 * file-reading exchange with it. dealData feeds each byte through a state machine that rebuilds
 * one frame at a time and hands finished frames to pairCompleteData. That method treats command
 * 0x05 with sid 0x00 as a file summary and sid 0x01 as a file chunk. Chunks are appended to
 * commFileByte at a tracked offset, and each accepted chunk triggers a request for the next until
 * the finished file is handled by its type. Finished files chain into further reads: bike info,
 * and page settings unless a page reset was asked for, lead to the fault log, the fault log to the
 * serial-number file, and that to the onLoadDataOk callback.
 */
package com.belrerio.mema.ble;

import com.belrerio.mema.eventbus.BikeInfoEvent;
import com.belrerio.mema.eventbus.ResetPageSettingEvent;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.viewmodel.DeviceViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class A00DHelper {

    /**
     * Set by readPageInfoFile; when a page file (types 3 to 7) completes, it makes the helper post
     * ResetPageSettingEvent instead of going on to the fault log, and is then cleared. Only that
     * completion and clearData reset it.
     */
    private boolean isResetPage;


    /**
     * index counts the bytes consumed of the frame being parsed, so it is 4 after the sid byte;
     * startIndex is the byte offset the next file chunk must carry, and each accepted chunk
     * advances it by its length.
     */
    private int index, startIndex;

    /**
     * Parser state, kept across dealData calls so a frame may be split over several notifications;
     * the constants below are the steps in frame order: head, length, command, sid, content, crc,
     * end.
     */
    private int curState = state_get_head;
    private static final int state_get_head = 1;
    private static final int state_get_len = 2;
    private static final int state_get_cmd = 3;
    private static final int state_get_sid = 4;
    private static final int state_get_content = 5;
    private static final int state_get_crc = 6;
    private static final int state_get_end = 7;


    /**
     * Bytes of the frame being rebuilt, head first; element 2 is the command byte and element 3
     * the sid byte.
     */
    private final List<Byte> receiveData = new ArrayList<>();

    /**
     * File content collected from chunk frames in offset order; its size is compared with
     * commFileTotalSize to detect completion.
     */
    private final List<Byte> commFileByte = new ArrayList<>();
    /**
     * Length byte of the current frame, counting the length byte through the last content byte, so
     * a value of 3 means no content and the byte after sid is the crc.
     */
    private int flameLen;

    private DeviceViewModel deviceViewModel;

    private BikeInfoEvent bikeInfoEvent;

    private ComputerConnectCallback mComputerConnectCallback;

    /**
     * Type and big-endian total size from the latest summary frame; they select the handler for
     * the finished file and bound the chunk requests.
     */
    private int commFileType, commFileTotalSize;

    /**
     * Type of the file last requested; reGetFile resends its request, and a summary for this type
     * with no upload available decides whether the chain moves on.
     */
    private int curReadFileType;


    public A00DHelper(DeviceViewModel deviceViewModel, ComputerConnectCallback computerConnectCallback) {
        this.deviceViewModel = deviceViewModel;
        mComputerConnectCallback = computerConnectCallback;
    }

    /**************************************** 以下处理A00D ****************************************/

    public void dealData(byte[] dataA00D) {

        // Each byte advances the state machine one step; while hunting for a head, any byte other
        // than 0x01 is dropped.
        for (byte b : dataA00D) {
            int c1 = b & 0xff;
            switch (curState) {
                case state_get_head:
                    if (c1 == 0x01) {
                        receiveData.clear();
                        receiveData.add(b);
                        curState = state_get_len;
                        index = 1;
                    }

                    break;
                case state_get_len:
                    index++;
                    flameLen = c1;
                    // A zero length cannot describe a frame, so the parser goes back to hunting
                    // for a head; reSetState also clears any collected file bytes.
                    if (flameLen == 0) {
                        reSetState();
                        break;
                    }
                    receiveData.add(b);
                    curState = state_get_cmd;
                    break;
                case state_get_cmd:
                    index++;

                    receiveData.add(b);
                    curState = state_get_sid;
                    break;
                case state_get_sid:
                    index++;
                    receiveData.add(b);
                    // Trace with flameLen 5: head, length, cmd and sid bring index to 4, two
                    // content bytes bring it to 6 == 5 + 1, and the next byte is the crc. With
                    // flameLen 3 or less, the crc follows sid directly.
                    curState = index >= flameLen + 1 ? state_get_crc : state_get_content;
                    break;
                case state_get_content:
                    receiveData.add(b);
                    index++;
                    if (index == flameLen + 1) {
                        curState = state_get_crc;
                    }
                    break;

                case state_get_crc:
                    index++;

                    // Element 3 is the sid byte; only frames whose sid is 0x01 (file chunks) have
                    // their crc checked with AppUtils.crc1 over every byte so far, while others
                    // take the crc byte as it comes.
                    int cmd = receiveData.get(3);
                    int len = (cmd & 0xff);
                    if (len == 0x01) {
                        int crc = (c1 & 0xff);
                        int c2 = AppUtils.crc1(receiveData);
                        logMsg("crc==" + crc);
                        logMsg("c2==" + c2);

                        if (c2 == crc) {
                            receiveData.add(b);
                            curState = state_get_end;
                        } else {
                            // On mismatch, the frame is discarded and the rest of this chunk is
                            // scanned for a new head.
                            logMsg("crc错误");
                            receiveData.clear();
                            curState = state_get_head;

                        }
                    } else {
                        receiveData.add(b);
                        curState = state_get_end;
                    }

                    break;

                case state_get_end:
                    index = 0;
                    // Only a frame closed by 0x04 is handed on; any other byte drops the frame.
                    // Either way, the parser returns to the head state.
                    if ((c1 & 0xff) == 0x04) {
                        receiveData.add(b);

                        byte[] bytes = AppUtils.listTobyteArr(receiveData);
                        // Exceptions from handling a frame are printed and swallowed, so parsing
                        // continues with the rest of the input.
                        try {
                            pairCompleteData(bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    receiveData.clear();
                    curState = state_get_head;
                    break;
            }
        }


    }

    /**
     * Dispatches a complete frame by command byte (index 2) and sid (index 3); frames with other
     * values are only logged.
     */
    private void pairCompleteData(byte[] bytes) {
        logMsg("A00D flame data==" + HexUtils.bytesToHex(bytes));
        int cid = bytes[2] & 0xff;
        int sid = bytes[3] & 0xff;
        logMsg("cid==" + cid + ",sid==" + sid);
        // Summary layout after cid and sid: type, tag, upload flag, four-byte big-endian total
        // size, single-frame size, and four-byte start offset. That offset is only logged, because
        // reading restarts at 0.
        if (cid == 0x05 && sid == 0x00) {
            DeviceController.getInstance().removeCommFileTask();
            commFileType = bytes[4] & 0xff;
            logMsg("commFileType==" + commFileType);
            int fileTAG = bytes[5] & 0xff;
            logMsg("fileTAG==" + fileTAG);
            int canUpload = bytes[6] & 0xff;
            logMsg("canUpload==" + canUpload);
            // Big-endian example: bytes 00 00 01 2C give 0x12C = 300.
            commFileTotalSize = ((bytes[7] & 0xff) << 24) | ((bytes[8] & 0xff) << 16) | ((bytes[9] & 0xff) << 8) | ((bytes[10] & 0xff));
            logMsg("commFileTotalSize==" + commFileTotalSize);

            int singleFrame = bytes[11] & 0xff;
            logMsg("singleFrame==" + singleFrame);

            int startIndex = ((bytes[12] & 0xff) << 24) | ((bytes[13] & 0xff) << 16) | ((bytes[14] & 0xff) << 8) | ((bytes[15] & 0xff));
            logMsg("startIndex==" + startIndex);
            // With upload available, the buffer and expected offset are reset before the first
            // chunk is requested, so pairCommonFile then accepts only a chunk at offset 0.
            if (canUpload == 1) {
                commFileByte.clear();
                this.startIndex = 0;
                DeviceController.getInstance().readACommFileFrame(commFileType, 0);
            } else {
                // No upload: if this is the fault log that was requested, the helper moves on to
                // the serial-number file; any other refused file ends loading through
                // onLoadDataOk.
                if (curReadFileType == commFileType) {
                    if (commFileType == 1) {
                        commFileByte.clear();
                        curState = state_get_head;
                        curReadFileType = 2;
                        DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);

                    } else {
                        mComputerConnectCallback.onLoadDataOk();
                    }
                } else {
                    mComputerConnectCallback.onLoadDataOk();
                }


            }


        } else if (cid == 0x05 && sid == 0x01) {


            // A failure while handling a chunk, such as a length byte that runs past the end of
            // the frame, abandons the file and starts the fault-log read.
            try {
                pairCommonFile(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                readDevLog();

            }


        }

    }


    /**
     * Chunk layout: a four-byte big-endian offset at index 4, the data length at index 8 and the
     * data from index 9.
     */
    private void pairCommonFile(byte[] bytes) {
        int startIndex = ((bytes[4] & 0xff) << 24) | ((bytes[5] & 0xff) << 16) | ((bytes[6] & 0xff) << 8) | ((bytes[7] & 0xff));
        logMsg("startIndex==" + startIndex);
        logMsg("startIndexA00D==" + this.startIndex);
        // A chunk at an unexpected offset is ignored, and no new request is sent for it.
        if (startIndex != this.startIndex) {
            logMsg("偏移地址不一致");
            return;
        }
        int lenDta = bytes[8] & 0xff;
        logMsg("dataLen==" + lenDta);
        logMsg("commFileType==" + commFileType);
        // Completion is tested before appending, so it fires on the frame after the last chunk.
        // Trace: a 300-byte file in 128-byte chunks at offsets 0, 128 and 256; after the 44-byte
        // chunk, startIndex is 300 and offset 300 is requested, and that reply finds 300 bytes
        // buffered and completes.
        if (lenDta == 0 || commFileByte.size() == commFileTotalSize) {

            byte[] bytes1 = AppUtils.listTobyteArr(commFileByte);
            logMsg("bytes1==" + HexUtils.bytesToHex(bytes1));
            // Decoded with the platform default charset.
            String data = new String(bytes1);
            DeviceController.getInstance().removeCommFileTask();


            // Type 0 is a JSON object with meter, motor and bat objects; a missing key or non-JSON
            // text throws before the event is posted, and the fault-log read starts in either
            // case.
            if (commFileType == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject meter = jsonObject.getJSONObject("meter");
                    JSONObject motor = jsonObject.getJSONObject("motor");
                    JSONObject bat = jsonObject.getJSONObject("bat");
                    bikeInfoEvent = new BikeInfoEvent();
                    bikeInfoEvent.setSerialNum(meter.getString("sn"));
                    bikeInfoEvent.setHardwareVersion(meter.getString("hw_ver"));
                    bikeInfoEvent.setSoftVersion(meter.getString("sw_ver"));

                    bikeInfoEvent.setCtrlSerialNumber(motor.getString("sn"));
                    bikeInfoEvent.setCtrlHardwareVersion(motor.getString("hw_ver"));
                    bikeInfoEvent.setCtrlSoftVersion(motor.getString("sw_ver"));
                    bikeInfoEvent.setTotalMileage(motor.getString("odo"));


                    bikeInfoEvent.setBatteryLevel(bat.getString("level"));
                    bikeInfoEvent.setBatteryVo(bat.getString("volt"));
                    bikeInfoEvent.setImpp(bat.getString("current"));
                    bikeInfoEvent.setBatterySocTmp(bat.getString("temp"));
                    bikeInfoEvent.setChargingTimes(bat.getString("charge_time"));

                    EventBus.getDefault().post(bikeInfoEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    readDevLog();
                    return;
                }
                readDevLog();


            } else if (commFileType == 1) {
                // Type 1, the fault log, is written to Fault_tracking.log under
                // FileUtil.getExternalFilesDir() and queued for upload, and then the serial-number
                // file is requested.
                FileUtil.writeFile(FileUtil.getExternalFilesDir() + File.separator + "Fault_tracking.log", data);

                WorkUtils.uploadDeviceLogWork(UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession(), DeviceController.getInstance().getMac());
                curReadFileType = 2;
                DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);
            } else if (commFileType == 2) {
                // Type 2 text is taken whole as the serial number; once it is set, activation and
                // device-info work are queued and loading ends with onLoadDataOk.
                logMsg("setSerialNum==" + data);


                DeviceController.getInstance().setSerialNum(data);
                WorkUtils.addActivationWork(DeviceController.getInstance().getMac(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
                WorkUtils.addDeviceInfoWork(DeviceController.getInstance().getMac(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
                mComputerConnectCallback.onLoadDataOk();

            } else if (commFileType == 3) {
                // Types 3 to 7 are page-settings files handled alike: the page map is cleared and
                // the raw bytes go to PageSettingPair, then either the reset event is posted or
                // the fault-log read starts.
                deviceViewModel.modePageMap.clear();
                PageSettingPair pageSettingPair = new PageSettingPair();
                pageSettingPair.dealData(bytes1);

                if (isResetPage) {
                    EventBus.getDefault().post(new ResetPageSettingEvent());
                    isResetPage = false;
                } else {

                    readDevLog();

                }


            } else if (commFileType == 4) {
                deviceViewModel.modePageMap.clear();
                PageSettingPair pageSettingPair = new PageSettingPair();
                pageSettingPair.dealData(bytes1);

                if (isResetPage) {

                    EventBus.getDefault().post(new ResetPageSettingEvent());
                    isResetPage = false;
                } else {

                    readDevLog();

                }
            } else if (commFileType == 5) {
                deviceViewModel.modePageMap.clear();
                PageSettingPair pageSettingPair = new PageSettingPair();
                pageSettingPair.dealData(bytes1);

                if (isResetPage) {

                    EventBus.getDefault().post(new ResetPageSettingEvent());
                    isResetPage = false;

                } else {
                    readDevLog();

                }
            } else if (commFileType == 6) {
                deviceViewModel.modePageMap.clear();
                PageSettingPair pageSettingPair = new PageSettingPair();
                pageSettingPair.dealData(bytes1);

                if (isResetPage) {
                    EventBus.getDefault().post(new ResetPageSettingEvent());
                    isResetPage = false;
                } else {

                    readDevLog();

                }
            } else if (commFileType == 7) {
                deviceViewModel.modePageMap.clear();
                PageSettingPair pageSettingPair = new PageSettingPair();
                pageSettingPair.dealData(bytes1);
                if (isResetPage) {

                    EventBus.getDefault().post(new ResetPageSettingEvent());
                    isResetPage = false;
                } else {

                    readDevLog();

                }
            }


        } else {
            // Appends this chunk and, while the offset it arrived at is below the total size,
            // requests the next chunk at that offset plus the length.
            byte[] dataOut = new byte[lenDta];
            System.arraycopy(bytes, 9, dataOut, 0, lenDta);
            for (int i = 0; i < lenDta; i++) {
                byte b = dataOut[i];
                commFileByte.add(b);
            }

            if (this.startIndex < commFileTotalSize) {
                this.startIndex = this.startIndex + lenDta;
                DeviceController.getInstance().readACommFileFrame(commFileType, startIndex + lenDta);
            }

        }
    }

    /**
     * Starts the fault-log read; curReadFileType is set first so that the summary reply and
     * reGetFile refer to type 1.
     */
    private void readDevLog() {

        curReadFileType = 1;
        DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
    }

    /**
     * Chooses the first file to read from the connected device model; the checks run in this
     * order, the first match wins, and the serial-number file is the fallback.
     */
    public void getCommFileList() {
        if (DeviceController.getInstance().isG1Device()) {//10501

            curReadFileType = 1;
            DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
        } else if (DeviceController.getInstance().isS1Device()) {//10405

            curReadFileType = 5;
            DeviceController.getInstance().sendCommFileSummary(5, "L4_PAGE_INFO.data", 0);

        } else if (DeviceController.getInstance().isL4Device()) {//10414
            curReadFileType = 6;
            DeviceController.getInstance().sendCommFileSummary(6, "L4_Plus_PAGE_INFO.data", 0);

        } else if (DeviceController.getInstance().isM22Device()) {

            curReadFileType = 7;

            DeviceController.getInstance().sendCommFileSummary(7, "N14_PAGE_INFO.data", 0);
        } else if (DeviceController.getInstance().isL3Device()) {

            curReadFileType = 4;
            DeviceController.getInstance().sendCommFileSummary(4, "L3_PAGE_INFO.data", 0);

        } else if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice() || DeviceController.getInstance().isS2Device()) {//10402, 10412, 10406
            curReadFileType = 3;
            DeviceController.getInstance().sendCommFileSummary(3, "L2_PAGE_INFO.data", 0);
        } else if (DeviceController.getInstance().isL1Device()) {
            curReadFileType = 1;
            DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
        } else if (DeviceController.getInstance().isE1Device()) {//10301
            curReadFileType = 0;

            DeviceController.getInstance().sendCommFileSummary(0, "EBIKE_INFO.json", 0);

        } else {
            curReadFileType = 2;
            DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);
        }
    }

    /**
     * Reads the device's first file again with isResetPage set, so that a page-settings file ends
     * in ResetPageSettingEvent instead of continuing the chain.
     */
    public void readPageInfoFile() {
        isResetPage = true;
        getCommFileList();

    }


    /**
     * Resets the frame parser and discards collected file bytes; the expected offset and
     * receiveData stay as they are, and receiveData is cleared when the next head arrives.
     */
    public void reSetState() {

        index = 0;
        commFileByte.clear();
        curState = state_get_head;
    }

    /**
     * Resends the summary request for curReadFileType; a value outside 0 to 7 sends nothing.
     */
    public void reGetFile() {


        if (curReadFileType == 0) {
            DeviceController.getInstance().sendCommFileSummary(0, "EBIKE_INFO.json", 0);
        } else if (curReadFileType == 1) {
            DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
        } else if (curReadFileType == 2) {
            DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);
        } else if (curReadFileType == 3) {
            DeviceController.getInstance().sendCommFileSummary(3, "L2_PAGE_INFO.data", 0);
        } else if (curReadFileType == 4) {
            DeviceController.getInstance().sendCommFileSummary(4, "L3_PAGE_INFO.data", 0);
        } else if (curReadFileType == 5) {
            DeviceController.getInstance().sendCommFileSummary(5, "L4_PAGE_INFO.data", 0);
        } else if (curReadFileType == 6) {
            DeviceController.getInstance().sendCommFileSummary(6, "L4_Plus_PAGE_INFO.data", 0);
        } else if (curReadFileType == 7) {
            DeviceController.getInstance().sendCommFileSummary(7, "N14_PAGE_INFO.data", 0);
        }
    }

    /**
     * Returns the event built by the last type 0 file, or null before one is handled or after
     * clearData.
     */
    public BikeInfoEvent getBikeInfo() {
        return bikeInfoEvent;
    }


    private void logMsg(String json) {
        DeviceController.getInstance().logMsg(json);
    }


    /**
     * Resets the parser, cached bike info, chunk offset and reset flag; collected file bytes and
     * curReadFileType are kept.
     */
    public void clearData() {
        receiveData.clear();
        curState = state_get_head;
        bikeInfoEvent = null;
        startIndex = 0;
        isResetPage = false;
    }
}
