/*
 * Parses the A00C byte stream from the bike computer and drives a chained read of its common
 * files. dealA00CData runs raw bytes through a seven-state frame parser whose state lives in
 * fields, so one frame may span several calls, and hands each complete frame to pairCompleteDataC.
 * A summary reply (cid 5, sid 0) starts a file read, and data replies (cid 5, sid 1) are appended
 * by offset until the file is complete and then decoded by file type. Page files fill
 * deviceViewModel.modePageMap, the bike JSON becomes a posted BikeInfoEvent and the fault log is
 * written to disk. A finished file usually makes DeviceController request the next one, until the
 * serial number file ends the chain with onLoadDataOk; getCommFileList, readPageInfoFile and
 * reSetA00CState start or restart the chain.
 */
package com.belrerio.mema.ble;

import android.util.SparseArray;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.L2PageSortInfo;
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
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * One instance holds the parser and file-read state for the connection. The fields below persist
 * between dealA00CData calls, so a frame split across several byte arrays is still reassembled in
 * order.
 */
public class A00CHelper {

    //帧头
    private static final int state_get_head = 1;
    //数据总长度
    private static final int state_get_len = 2;

    /**
     * Command byte, read back as cid at index 2 in pairCompleteDataC.
     */
    private static final int state_get_cmd = 3;
    //子命令
    private static final int state_get_sid = 4;
    //数据体
    private static final int state_get_content = 5;
    //校验码
    private static final int state_get_crc = 6;
    //帧尾
    private static final int state_get_end = 7;

    //数据解析状态
    private int curState_c = 1;
    //单个数据解析过程中的变量
    private int index_c;
    //数据区长度
    private int flameLen_C;
    //存储单个帧数据
    private final List<Byte> receiveData_C = new ArrayList<>();

    //记录当前遍历data数据的位置
    private int startIndexA00C;

    //公共文件类型
    private int commFileType;
    /**
     * Payload bytes of the file being read, appended in offset order by data replies. It is
     * cleared when a summary reply allows upload, when a fault-log refusal moves on, or in
     * reSetA00CState, but not by clearData.
     */
    private final List<Byte> commFileByte = new ArrayList<>();
    //文件总长度
    private int commFileTotalSize;

    /**
     * Its modePageMap is cleared and refilled by the page-file parsers.
     */
    private DeviceViewModel deviceViewModel;
    /**
     * Its onLoadDataOk is called when the read chain ends, either after the serial number file or
     * when a file cannot be uploaded.
     */
    private ComputerConnectCallback mComputerConnectCallback;


    public A00CHelper(DeviceViewModel deviceViewModel, ComputerConnectCallback computerConnectCallback) {
        this.deviceViewModel = deviceViewModel;
        this.mComputerConnectCallback = computerConnectCallback;
    }

    //处理a00c协议的相关数据
    public void dealA00CData(byte[] data) {
        for (byte b : data) {
            switch (curState_c) {
                case state_get_head://状态一  代表帧头
                    //判断是否为帧头
                    if ((b & 0xff) == 1) {
                        // Bytes other than 0x01 are skipped while looking for a header. A new
                        // header discards whatever was left of an earlier partial frame.
                        receiveData_C.clear();
                        receiveData_C.add(b);
                        curState_c = state_get_len;
                        index_c = 1;
                    }
                    break;
                case state_get_len://状态二  数据总长度
                    index_c++;
                    // Length byte, masked to 0..255. It sets how many content bytes are taken
                    // before the CRC state.
                    flameLen_C = b & 0xff;
                    receiveData_C.add(b);
                    curState_c = state_get_cmd;
                    break;
                case state_get_cmd://状态三  命令
                    index_c++;
                    receiveData_C.add(b);
                    curState_c = state_get_sid;
                    break;
                case state_get_sid://状态四  子命令
                    index_c++;
                    receiveData_C.add(b);
                    curState_c = state_get_content;
                    break;
                case state_get_content://状态五  数据区
                    receiveData_C.add(b);
                    index_c++;
                    // index_c counts every byte taken so far and is 4 after the sub-command. With
                    // a length byte of 10, content bytes raise it from 5 to 11, so seven content
                    // bytes are read. At least one content byte is always taken, even when the
                    // length is below 4.
                    if (index_c >= flameLen_C + 1) {
                        curState_c = state_get_crc;
                    }
                    break;
                case state_get_crc://状态六  校验码
                    index_c++;
                    // Index 3 of the collected bytes is the sub-command byte (head, length,
                    // command, sub-command), so only frames with sub-command 1 get a CRC check.
                    int cmd = receiveData_C.get(3) & 0xff;
                    //子命令为1时才对crc做校验
                    if (cmd == 1) {
                        int c1 = b & 0xff;
                        // The CRC is computed over the bytes collected so far, head through
                        // content, and the received CRC byte is not yet in the list.
                        int c2 = AppUtils.crc1(receiveData_C);
                        String logStr = "crc==" + c1;
                        logMsg(logStr);
                        String crcStr = "c2==" + c2;
                        logMsg(crcStr);

                        if (c2 == c1) {
                            receiveData_C.add(b);
                            curState_c = state_get_end;
                        } else {
                            String crc = "crc错误";
                            logMsg(crc);
                            // On a mismatch the frame is dropped, so no reply is handled and
                            // nothing new is requested for it.
                            receiveData_C.clear();
                            curState_c = state_get_head;
                        }
                    } else {
                        // Frames with any other sub-command keep their CRC byte unchecked.
                        receiveData_C.add(b);
                        curState_c = state_get_end;
                    }

                    break;
                case state_get_end://状态七  帧尾
                    index_c = 0;
                    // Only a trailing 0x04 makes the frame complete. Any other byte here drops the
                    // frame, and the parser goes back to header search in both cases.
                    if ((b & 0xff) == 4) {
                        receiveData_C.add(b);
                        byte[] completeFrame = AppUtils.listTobyteArr(receiveData_C);
                        // Exceptions from frame handling are swallowed here, for example an index
                        // error from a short frame or a page file that is not a whole number of
                        // records. The parser still resets, but no follow-up file request is sent.
                        try {
                            pairCompleteDataC(completeFrame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    receiveData_C.clear();
                    curState_c = state_get_head;
                    break;
            }
        }

    }

    //车辆信息
    private BikeInfoEvent bikeInfoEvent;
    /**
     * 完整的a00c数据
     */
    private void pairCompleteDataC(byte[] bytes) {
        String logStr = "A00C flame data==" + HexUtils.bytesToHex(bytes);
        logMsg(logStr);
        // Frame layout: 0 head, 1 length, 2 command (cid), 3 sub-command (sid), then content from
        // index 4.
        int cid = bytes[2] & 0xff;
        int sid = bytes[3] & 0xff;
        String logStr1 = "cid==" + cid + ",sid==" + sid;
        logMsg(logStr1);
        // Summary reply: type, tag and upload flag at bytes 4 to 6, total size at 7 to 10, frame
        // size at 11 and start offset at 12 to 15.
        if (cid == 5 && sid == 0) {
            DeviceController.getInstance().removeCommFileTask();
            commFileType = bytes[4] & 0xff;
            String logString = "commFileType==" + commFileType;
            logMsg(logString);
            int fileTAG = bytes[5] & 0xff;
            String fileTAGStr = "fileTAG==" + fileTAG;
            logMsg(fileTAGStr);
            int canUpload = bytes[6] & 0xff;
            String canUploadStr = "canUpload==" + canUpload;
            logMsg(canUploadStr);
            // Big-endian 32-bit size. For example, bytes 00 00 01 2C give (1 << 8) | 0x2C = 300.
            int totalSize1 = (bytes[7] & 0xff) << 24;
            int totalSize2 = (bytes[8] & 0xff) << 16;
            int totalSize3 = (bytes[9] & 0xff) << 8;
            int totalSize4 = bytes[10] & 0xff;
            commFileTotalSize = totalSize1 | totalSize2 | totalSize3 | totalSize4;
            String logStringTotal = "commFileTotalSize==" + commFileTotalSize;
            logMsg(logStringTotal);
            int singleFrame = bytes[11] & 0xff;
            String singleFrameStr = "singleFrame==" + singleFrame;
            logMsg(singleFrameStr);

            // The start offset in the summary is only logged. Reading always restarts at offset 0
            // below.
            int startIndex1 = (bytes[12] & 0xff) << 24;
            int startIndex2 = (bytes[13] & 0xff) << 16;
            int startIndex3 = (bytes[14] & 0xff) << 8;
            int startIndex4 = bytes[15] & 0xff;

            String startIndexStr = "startIndex==" + (startIndex1 | startIndex2 | startIndex3 | startIndex4);
            logMsg(startIndexStr);

            // When upload is allowed, the buffer and the expected offset are reset before the
            // first chunk is requested, so leftovers from an earlier read cannot mix in.
            if (canUpload == 1) {
                commFileByte.clear();
                startIndexA00C = 0;
                DeviceController.getInstance().readACommFileFrame(commFileType, 0);
            } else {
                //文件不可上传：故障日志则继续读取序列号，其余情况直接结束
                if (curReadFileType == commFileType) {
                    // Refusal of the fault log (type 1) is skipped over to the serial number file.
                    // Any other refused type, or a reply whose type differs from curReadFileType,
                    // ends the chain at once.
                    if (commFileType == 1) {
                        commFileByte.clear();
                        curState_c = state_get_head;
                        curReadFileType = 2;
                        DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);
                    } else {
                        mComputerConnectCallback.onLoadDataOk();
                    }
                } else {
                    mComputerConnectCallback.onLoadDataOk();
                }
            }

        } else if (cid == 5 && sid == 1) {
            // Data reply: offset at bytes 4 to 7 (big-endian), chunk length at byte 8 and payload
            // from byte 9.
            int startIndex1 = (bytes[4] & 0xff) << 24;
            int startIndex2 = (bytes[5] & 0xff) << 16;
            int startIndex3 = (bytes[6] & 0xff) << 8;
            int startIndex4 = bytes[7] & 0xff;
            int startIndex = startIndex1 | startIndex2 | startIndex3 | startIndex4;
            String add = "startIndex==" + startIndex;
            logMsg(add);
            String addS = "startIndexA00C==" + startIndexA00C;
            logMsg(addS);
            // A reply whose offset is not the expected one is ignored, and no further chunk is
            // requested from this path.
            if (startIndex != startIndexA00C) {
                String addError = "偏移地址不一致";
                logMsg(addError);
                return;
            }

            // The chunk length is a single byte, so a chunk carries at most 255 bytes.
            int dataLen = bytes[8] & 0xff;
            String dataLenStr = "dataLen==" + dataLen;
            logMsg(dataLenStr);
            String commFileTypeStr = "commFileType==" + commFileType;
            logMsg(commFileTypeStr);

            // Completion is tested before this reply's payload is appended. With a total of 300
            // and 200-byte chunks, replies at offsets 0 and 200 fill the buffer to 300, and the
            // reply at offset 300 (any length) finishes the file.
            if (dataLen == 0 || commFileByte.size() == commFileTotalSize) {
                byte[] bytes1 = AppUtils.listTobyteArr(commFileByte);
                String log = "bytes1==" + HexUtils.bytesToHex(bytes1);
                logMsg(log);
                // Decoded with the platform default charset; the page branches use the raw bytes
                // instead.
                String receiveStr = new String(bytes1);
                DeviceController.getInstance().removeCommFileTask();
                // Type 0: bike info JSON with meter, motor and bat objects. Every listed key must
                // be present, because getString throws on a missing key and the event is then not
                // posted.
                if (commFileType == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(receiveStr);
                        JSONObject meter = jsonObject.getJSONObject("meter");
                        JSONObject motor = jsonObject.getJSONObject("motor");
                        JSONObject bat = jsonObject.getJSONObject("bat");
                        // The event is stored before any key is read. A missing key leaves a
                        // partly filled, unposted event in bikeInfoEvent and the read chain goes
                        // on to the fault log.
                        bikeInfoEvent = new BikeInfoEvent();
                        String meterSN = meter.getString("sn");
                        bikeInfoEvent.setSerialNum(meterSN);
                        String meterHW = meter.getString("hw_ver");
                        bikeInfoEvent.setHardwareVersion(meterHW);
                        String meterSW = meter.getString("sw_ver");
                        bikeInfoEvent.setSoftVersion(meterSW);
                        String motorSN = motor.getString("sn");
                        bikeInfoEvent.setCtrlSerialNumber(motorSN);
                        String motorHW = motor.getString("hw_ver");
                        bikeInfoEvent.setCtrlHardwareVersion(motorHW);
                        String motorSW = motor.getString("sw_ver");
                        bikeInfoEvent.setCtrlSoftVersion(motorSW);
                        String motorODO = motor.getString("odo");
                        bikeInfoEvent.setTotalMileage(motorODO);
                        String batLevel = bat.getString("level");
                        bikeInfoEvent.setBatteryLevel(batLevel);
                        String batVolt = bat.getString("volt");
                        bikeInfoEvent.setBatteryVo(batVolt);
                        String batCurrent = bat.getString("current");
                        bikeInfoEvent.setImpp(batCurrent);
                        String batTemp = bat.getString("temp");
                        bikeInfoEvent.setBatterySocTmp(batTemp);
                        String batChargeTime = bat.getString("charge_time");
                        bikeInfoEvent.setChargingTimes(batChargeTime);
                        EventBus.getDefault().post(bikeInfoEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The chain moves to the fault log whether or not the JSON parsed.
                    curReadFileType = 1;
                    DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
                } else if (commFileType == 1) {
                    // The fault log is saved under the app's external files directory and handed
                    // to a background upload, then the serial number file is requested.
                    FileUtil.writeFile(FileUtil.getExternalFilesDir() + File.separator + "Fault_tracking.log", receiveStr);
                    WorkUtils.uploadDeviceLogWork(UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession(), DeviceController.getInstance().getMac());

                    curReadFileType = 2;
                    DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);
                } else if (commFileType == 3) {
                    // Type 3: L2 page file. The old page map is cleared first, so modes missing
                    // from the new file disappear.
                    deviceViewModel.modePageMap.clear();
                    // Each mode record is 204 bytes: 4 mode bytes, 18 sort bytes and 14 page
                    // records of 13 bytes. A trailing partial record throws in arraycopy.
                    for (int i = 0; i < bytes1.length; i += 204) {
                        loadPageInfo(i, bytes1);
                    }
                    // A reread from readPageInfoFile stops here with a ResetPageSettingEvent. A
                    // normal chain continues to the fault log.
                    if (isResetPage) {
                        EventBus.getDefault().post(new ResetPageSettingEvent());
                        isResetPage = false;
                    } else {
                        curReadFileType = 1;
                        DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
                    }

                } else if (commFileType == 4) {
                    deviceViewModel.modePageMap.clear();
                    // Type 4: L3 records are 118 bytes: 4 mode bytes, 14 sort bytes and 10 page
                    // records of 10 bytes.
                    for (int i = 0; i < bytes1.length; i += 118) {
                        loadL3PageInfo(i, bytes1);
                    }
                    if (isResetPage) {
                        EventBus.getDefault().post(new ResetPageSettingEvent());
                        isResetPage = false;
                    } else {
                        curReadFileType = 1;
                        DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
                    }
                } else if (commFileType == 5) {
                    deviceViewModel.modePageMap.clear();
                    // Type 5: L4Lite records are 107 bytes: 4 mode bytes, 13 sort bytes and 9 page
                    // records of 10 bytes.
                    for (int i = 0; i < bytes1.length; i += 107) {
                        loadL4LitePageInfo(i, bytes1);
                    }
                    if (isResetPage) {
                        EventBus.getDefault().post(new ResetPageSettingEvent());
                        isResetPage = false;
                    } else {
                        curReadFileType = 1;
                        DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
                    }
                } else if (commFileType == 6) {
                    deviceViewModel.modePageMap.clear();
                    for (int i = 0; i < bytes1.length; i += 118) {
                        // Type 6 uses the same 118-byte layout as type 4, parsed by
                        // loadL4PageInfo.
                        loadL4PageInfo(i, bytes1);
                    }
                    if (isResetPage) {
                        EventBus.getDefault().post(new ResetPageSettingEvent());
                        isResetPage = false;
                    } else {
                        curReadFileType = 1;
                        DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
                    }
                } else {
                    // Type 2 and any unlisted type: the text is stored as the serial number,
                    // activation and device-info work is queued, and the chain ends.
                    String set = "setSerialNum==" + receiveStr;
                    logMsg(set);
                    DeviceController.getInstance().setSerialNum(receiveStr);
                    WorkUtils.addActivationWork(DeviceController.getInstance().getMac(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
                    WorkUtils.addDeviceInfoWork(DeviceController.getInstance().getMac(), UserInfoHelper.getInstance().getUserId(), UserInfoHelper.getInstance().getSession());
                    mComputerConnectCallback.onLoadDataOk();
                }
            } else {
                byte[] bytes1 = new byte[dataLen];
                // Copies dataLen bytes from index 9, so a frame shorter than 9 + dataLen throws
                // here and the caller's catch swallows it.
                System.arraycopy(bytes, 9, bytes1, 0, dataLen);
                for (byte b : bytes1) {
                    commFileByte.add(b);
                }
                // Once the expected offset has reached the total size, no further chunk is
                // requested and the payload just appended stays in the buffer.
                if (startIndexA00C >= commFileTotalSize) {
                    return;
                }
                // The expected offset advances by the chunk length, and the next request asks for
                // the offset the device reported plus that length, which is the same value because
                // they were checked equal above.
                startIndexA00C += dataLen;
                DeviceController.getInstance().readACommFileFrame(commFileType, startIndex + dataLen);
            }


        }
    }

    /**
     * L2页面数据解析
     */
    private void loadPageInfo(int startIndex, byte[] l2PageBytes){
        // One 204-byte mode record starts at startIndex. Only the last of the 4 mode bytes is used
        // as the mode number.
        byte[] modeBytes = new byte[4];
        System.arraycopy(l2PageBytes,startIndex,modeBytes,0,modeBytes.length);
        String d1 = "data1==" + HexUtils.bytesToHex(modeBytes);
        logMsg(d1);
        int curMode = modeBytes[3] & 0xff;
        String cMode = "curMode==" + curMode;
        logMsg(cMode);

        // Sort block: byte 3 holds the total page count and bytes 4 to 17 hold 14 sort entries,
        // one per page slot.
        byte[] pageSortBytes = new byte[18];
        System.arraycopy(l2PageBytes,startIndex + 4,pageSortBytes,0,pageSortBytes.length);
        String pageSort = "pageSort==" + HexUtils.bytesToHex(pageSortBytes);
        logMsg(pageSort);

        //总共的页面数量
        int totalPage = pageSortBytes[3] & 0xff;
        String tP = "totalPage==" + totalPage;
        logMsg(tP);

        List<L2PageSortInfo> pageSortInfos = new ArrayList<>();
        for (int i = 4; i < pageSortBytes.length; i++) {
            //对每一个页面进行解析
            L2PageSortInfo l2PageSortInfo = new L2PageSortInfo();
            //页面展示类型
            int showFlag = AppUtils.getBits(pageSortBytes[i],6,2);
            //页面序号
            int pageNum = AppUtils.getBits(pageSortBytes[i],0,5);
            String pInfo = "showFlag==" + showFlag + ",pageNum==" + pageNum;
            logMsg(pInfo);
            l2PageSortInfo.setPageNum(pageNum);
            l2PageSortInfo.setShowFlag(showFlag);
            l2PageSortInfo.setTotalPage(totalPage);
            pageSortInfos.add(l2PageSortInfo);
        }

        //各页面的详细数据
        SparseArray<L2PageDetailInfo> pageDetailInfoSparseArray = new SparseArray<>();
        for (int i = 0; i < 14; i++) {
            byte[] pageDataBytes = new byte[13];
            // Page record i starts after the 4 mode bytes and 18 sort bytes. For example, record 2
            // of the record at startIndex 204 starts at 204 + 22 + 26 = 252.
            System.arraycopy(l2PageBytes,i*13 + startIndex + 4 + 18,pageDataBytes,0,pageDataBytes.length);
            String data = "pageInfo==" + HexUtils.bytesToHex(pageDataBytes);
            logMsg(data);
            // Page records are keyed by this byte in the SparseArray, so two records with the same
            // page number leave only the later one.
            int pageNum = pageDataBytes[3] & 0xff;
            String pageNumStr = "pageNum==" + pageNum;
            logMsg(pageNumStr);
            //获取页面数据的展示样式
            int pageStyle = AppUtils.getBits(pageDataBytes[4],4,4);
            String pageStyleStr = "style==" + pageStyle;
            logMsg(pageStyleStr);
            //目前页面的item数量
            int itemNum = AppUtils.getBits(pageDataBytes[4],0,4);
            String itemNumStr = "itemNum==" + itemNum;
            logMsg(itemNumStr);
            // Bytes 5 to 12 of the 13-byte record give exactly 8 item values, masked to 0..255.
            int[] data1 = new int[8];
            for (int j = 5; j < pageDataBytes.length; j++) {
                data1[j - 5] = pageDataBytes[j] & 0xff;
            }
            String showItem = "showItem==" + Arrays.toString(data1);
            logMsg(showItem);
            L2PageDetailInfo l2PageDetailInfo = new L2PageDetailInfo();
            l2PageDetailInfo.setSportMode(curMode);
            l2PageDetailInfo.setPageNum(pageNum);
            l2PageDetailInfo.setStyle(pageStyle);
            l2PageDetailInfo.setVisibleItem(itemNum);
            l2PageDetailInfo.setShowItem(data1);
            pageDetailInfoSparseArray.put(pageNum,l2PageDetailInfo);
        }
        String startIndexStr = "startIndex==" + startIndex;
        logMsg(startIndexStr);
        L2PageInfo l2PageInfo = new L2PageInfo();
        l2PageInfo.setMode(curMode);
        l2PageInfo.setL2PageSortInfoList(pageSortInfos);
        l2PageInfo.setL2PageDetailInfoSparseArray(pageDetailInfoSparseArray);
        // Keyed by mode number: a later record with the same mode replaces the earlier one in
        // modePageMap.
        deviceViewModel.modePageMap.put(curMode,l2PageInfo);
    }

    /**
     * L3页面数据解析
     */
    private void loadL3PageInfo(int startIndex, byte[] l3PageBytes){
        // One 118-byte mode record starts at startIndex, laid out like the L2 record but with 14
        // sort bytes and 10-byte page records.
        byte[] modeBytes = new byte[4];
        System.arraycopy(l3PageBytes,startIndex,modeBytes,0,modeBytes.length);
        String d1 = "data1==" + HexUtils.bytesToHex(modeBytes);
        logMsg(d1);
        int curMode = modeBytes[3] & 0xff;
        String cMode = "curMode==" + curMode;
        logMsg(cMode);

        byte[] pageSortBytes = new byte[14];
        System.arraycopy(l3PageBytes,startIndex + 4,pageSortBytes,0,pageSortBytes.length);
        String pageSort = "pageSort==" + HexUtils.bytesToHex(pageSortBytes);
        logMsg(pageSort);

        //总共的页面数量
        int totalPage = pageSortBytes[3] & 0xff;
        String tP = "totalPage==" + totalPage;
        logMsg(tP);

        List<L2PageSortInfo> pageSortInfos = new ArrayList<>();
        // Sort bytes 4 to 13 give 10 entries, matching the 10 page records below.
        for (int i = 4; i < pageSortBytes.length; i++) {
            //对每一个页面进行解析
            L2PageSortInfo l2PageSortInfo = new L2PageSortInfo();
            //页面展示类型
            int showFlag = AppUtils.getBits(pageSortBytes[i],6,2);
            //页面序号
            int pageNum = AppUtils.getBits(pageSortBytes[i],0,5);
            String pInfo = "showFlag==" + showFlag + ",pageNum==" + pageNum;
            logMsg(pInfo);
            l2PageSortInfo.setPageNum(pageNum);
            l2PageSortInfo.setShowFlag(showFlag);
            l2PageSortInfo.setTotalPage(totalPage);
            pageSortInfos.add(l2PageSortInfo);
        }

        //各页面的详细数据
        SparseArray<L2PageDetailInfo> pageDetailInfoSparseArray = new SparseArray<>();
        for (int i = 0; i < 10; i++) {
            byte[] pageDataBytes = new byte[10];
            // Page record i starts after the 4 mode bytes and 14 sort bytes, at startIndex + 18 +
            // 10 * i.
            System.arraycopy(l3PageBytes,i*10 + startIndex + 4 + 14,pageDataBytes,0,pageDataBytes.length);
            String data = "pageInfo==" + HexUtils.bytesToHex(pageDataBytes);
            logMsg(data);
            int pageNum = pageDataBytes[3] & 0xff;
            String pageNumStr = "pageNum==" + pageNum;
            logMsg(pageNumStr);
            //获取页面数据的展示样式
            int pageStyle = AppUtils.getBits(pageDataBytes[4],4,4);
            String pageStyleStr = "style==" + pageStyle;
            logMsg(pageStyleStr);
            //目前页面的item数量
            int itemNum = AppUtils.getBits(pageDataBytes[4],0,4);
            String itemNumStr = "itemNum==" + itemNum;
            logMsg(itemNumStr);
            // Bytes 5 to 9 of the 10-byte record give 5 item values.
            int[] data1 = new int[5];
            for (int j = 5; j < pageDataBytes.length; j++) {
                data1[j - 5] = pageDataBytes[j] & 0xff;
            }
            String showItem = "showItem==" + Arrays.toString(data1);
            logMsg(showItem);
            L2PageDetailInfo l2PageDetailInfo = new L2PageDetailInfo();
            l2PageDetailInfo.setSportMode(curMode);
            l2PageDetailInfo.setPageNum(pageNum);
            l2PageDetailInfo.setStyle(pageStyle);
            l2PageDetailInfo.setVisibleItem(itemNum);
            l2PageDetailInfo.setShowItem(data1);
            pageDetailInfoSparseArray.put(pageNum,l2PageDetailInfo);
        }
        String startIndexStr = "startIndex==" + startIndex;
        logMsg(startIndexStr);
        L2PageInfo l2PageInfo = new L2PageInfo();
        l2PageInfo.setMode(curMode);
        l2PageInfo.setL2PageSortInfoList(pageSortInfos);
        l2PageInfo.setL2PageDetailInfoSparseArray(pageDetailInfoSparseArray);
        // A later record with the same mode number replaces the earlier one.
        deviceViewModel.modePageMap.put(curMode,l2PageInfo);
    }

    /**
     * L4页面数据解析
     */
    private void loadL4PageInfo(int startIndex, byte[] l4PageBytes){
        logMsg("loadL4PageInfo");
        // Same 118-byte layout as loadL3PageInfo: 4 mode bytes, 14 sort bytes and 10 page records
        // of 10 bytes.
        byte[] modeBytes = new byte[4];
        System.arraycopy(l4PageBytes,startIndex,modeBytes,0,modeBytes.length);
        String d1 = "data1==" + HexUtils.bytesToHex(modeBytes);
        logMsg(d1);
        int curMode = modeBytes[3] & 0xff;
        String cMode = "curMode==" + curMode;
        logMsg(cMode);

        byte[] pageSortBytes = new byte[14];
        System.arraycopy(l4PageBytes,startIndex + 4,pageSortBytes,0,pageSortBytes.length);
        String pageSort = "pageSort==" + HexUtils.bytesToHex(pageSortBytes);
        logMsg(pageSort);

        //总共的页面数量
        int totalPage = pageSortBytes[3] & 0xff;
        String tP = "totalPage==" + totalPage;
        logMsg(tP);

        List<L2PageSortInfo> pageSortInfos = new ArrayList<>();
        for (int i = 4; i < pageSortBytes.length; i++) {
            //对每一个页面进行解析
            L2PageSortInfo l2PageSortInfo = new L2PageSortInfo();
            //页面展示类型
            int showFlag = AppUtils.getBits(pageSortBytes[i],6,2);
            //页面序号
            int pageNum = AppUtils.getBits(pageSortBytes[i],0,5);
            String pInfo = "showFlag==" + showFlag + ",pageNum==" + pageNum;
            logMsg(pInfo);
            l2PageSortInfo.setPageNum(pageNum);
            l2PageSortInfo.setShowFlag(showFlag);
            l2PageSortInfo.setTotalPage(totalPage);
            pageSortInfos.add(l2PageSortInfo);
        }

        //各页面的详细数据
        SparseArray<L2PageDetailInfo> pageDetailInfoSparseArray = new SparseArray<>();
        for (int i = 0; i < 10; i++) {
            byte[] pageDataBytes = new byte[10];
            // Record i starts at startIndex + 18 + 10 * i. Duplicate page numbers keep the later
            // record in the SparseArray.
            System.arraycopy(l4PageBytes,i*10 + startIndex + 4 + 14,pageDataBytes,0,pageDataBytes.length);
            String data = "pageInfo==" + HexUtils.bytesToHex(pageDataBytes);
            logMsg(data);
            int pageNum = pageDataBytes[3] & 0xff;
            String pageNumStr = "pageNum==" + pageNum;
            logMsg(pageNumStr);
            //获取页面数据的展示样式
            int pageStyle = AppUtils.getBits(pageDataBytes[4],4,4);
            String pageStyleStr = "style==" + pageStyle;
            logMsg(pageStyleStr);
            //目前页面的item数量
            int itemNum = AppUtils.getBits(pageDataBytes[4],0,4);
            String itemNumStr = "itemNum==" + itemNum;
            logMsg(itemNumStr);
            int[] data1 = new int[5];
            for (int j = 5; j < pageDataBytes.length; j++) {
                data1[j - 5] = pageDataBytes[j] & 0xff;
            }
            String showItem = "showItem==" + Arrays.toString(data1);
            logMsg(showItem);
            L2PageDetailInfo l2PageDetailInfo = new L2PageDetailInfo();
            l2PageDetailInfo.setSportMode(curMode);
            l2PageDetailInfo.setPageNum(pageNum);
            l2PageDetailInfo.setStyle(pageStyle);
            l2PageDetailInfo.setVisibleItem(itemNum);
            l2PageDetailInfo.setShowItem(data1);
            pageDetailInfoSparseArray.put(pageNum,l2PageDetailInfo);
        }
        String startIndexStr = "startIndex==" + startIndex;
        logMsg(startIndexStr);
        L2PageInfo l2PageInfo = new L2PageInfo();
        l2PageInfo.setMode(curMode);
        l2PageInfo.setL2PageSortInfoList(pageSortInfos);
        l2PageInfo.setL2PageDetailInfoSparseArray(pageDetailInfoSparseArray);
        // A later record with the same mode number replaces the earlier one.
        deviceViewModel.modePageMap.put(curMode,l2PageInfo);
    }

    /**
     * L4Lite页面数据解析
     */
    private void loadL4LitePageInfo(int startIndex, byte[] l4LitePageBytes){
        // One 107-byte mode record: 4 mode bytes, then a 13-byte sort block, then 9 page records
        // of 10 bytes.
        byte[] modeBytes = new byte[4];
        System.arraycopy(l4LitePageBytes,startIndex,modeBytes,0,modeBytes.length);
        String d1 = "data1==" + HexUtils.bytesToHex(modeBytes);
        logMsg(d1);
        int curMode = modeBytes[3] & 0xff;
        String cMode = "curMode==" + curMode;
        logMsg(cMode);

        byte[] pageSortBytes = new byte[13];
        System.arraycopy(l4LitePageBytes,startIndex + 4,pageSortBytes,0,pageSortBytes.length);
        String pageSort = "pageSort==" + HexUtils.bytesToHex(pageSortBytes);
        logMsg(pageSort);

        //总共的页面数量
        int totalPage = pageSortBytes[3] & 0xff;
        String tP = "totalPage==" + totalPage;
        logMsg(tP);

        List<L2PageSortInfo> pageSortInfos = new ArrayList<>();
        // Sort bytes 4 to 12 give 9 entries, matching the 9 page records.
        for (int i = 4; i < pageSortBytes.length; i++) {
            //对每一个页面进行解析
            L2PageSortInfo l2PageSortInfo = new L2PageSortInfo();
            //页面展示类型
            int showFlag = AppUtils.getBits(pageSortBytes[i],6,2);
            //页面序号
            int pageNum = AppUtils.getBits(pageSortBytes[i],0,5);
            String pInfo = "showFlag==" + showFlag + ",pageNum==" + pageNum;
            logMsg(pInfo);
            l2PageSortInfo.setPageNum(pageNum);
            l2PageSortInfo.setShowFlag(showFlag);
            l2PageSortInfo.setTotalPage(totalPage);
            pageSortInfos.add(l2PageSortInfo);
        }

        //各页面的详细数据
        SparseArray<L2PageDetailInfo> pageDetailInfoSparseArray = new SparseArray<>();
        for (int i = 0; i < 9; i++) {
            byte[] pageDataBytes = new byte[10];
            // Page records start after 4 + 13 header bytes, so record i starts at startIndex + 17
            // + 10 * i.
            System.arraycopy(l4LitePageBytes,i*10 + startIndex + 4 + 13,pageDataBytes,0,pageDataBytes.length);
            String data = "pageInfo==" + HexUtils.bytesToHex(pageDataBytes);
            logMsg(data);
            int pageNum = pageDataBytes[3] & 0xff;
            String pageNumStr = "pageNum==" + pageNum;
            logMsg(pageNumStr);
            //获取页面数据的展示样式
            int pageStyle = AppUtils.getBits(pageDataBytes[4],4,4);
            String pageStyleStr = "style==" + pageStyle;
            logMsg(pageStyleStr);
            //目前页面的item数量
            int itemNum = AppUtils.getBits(pageDataBytes[4],0,4);
            String itemNumStr = "itemNum==" + itemNum;
            logMsg(itemNumStr);
            int[] data1 = new int[5];
            for (int j = 5; j < pageDataBytes.length; j++) {
                data1[j - 5] = pageDataBytes[j] & 0xff;
            }
            String showItem = "showItem==" + Arrays.toString(data1);
            logMsg(showItem);
            L2PageDetailInfo l2PageDetailInfo = new L2PageDetailInfo();
            l2PageDetailInfo.setSportMode(curMode);
            l2PageDetailInfo.setPageNum(pageNum);
            l2PageDetailInfo.setStyle(pageStyle);
            l2PageDetailInfo.setVisibleItem(itemNum);
            l2PageDetailInfo.setShowItem(data1);
            pageDetailInfoSparseArray.put(pageNum,l2PageDetailInfo);
        }
        String startIndexStr = "startIndex==" + startIndex;
        logMsg(startIndexStr);
        L2PageInfo l2PageInfo = new L2PageInfo();
        l2PageInfo.setMode(curMode);
        l2PageInfo.setL2PageSortInfoList(pageSortInfos);
        l2PageInfo.setL2PageDetailInfoSparseArray(pageDetailInfoSparseArray);
        // A later record with the same mode number replaces the earlier one.
        deviceViewModel.modePageMap.put(curMode,l2PageInfo);
    }

    /**
     * 当前正在读取的公共文件类型
     */
    private int curReadFileType;

    /**
     * Starts the read chain with the first file for the device type, and the first matching check
     * wins. Page files go on to the fault log, the bike JSON (the fallback) goes to the fault log,
     * and L1 devices start at the fault log; the serial number file comes last in each case.
     */
    public void getCommFileList() {
        if (DeviceController.getInstance().isS1Device()) {
            curReadFileType = 5;
            DeviceController.getInstance().sendCommFileSummary(5,"L4_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL4Device()) {
            curReadFileType = 6;
            DeviceController.getInstance().sendCommFileSummary(6,"L4_Plus_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL3Device()){
            curReadFileType = 4;
            DeviceController.getInstance().sendCommFileSummary(4,"L3_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice()) {
            curReadFileType = 3;
            DeviceController.getInstance().sendCommFileSummary(3,"L2_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL1Device()) {
            curReadFileType = 1;
            DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
        } else {
            //读0x00类型的文件数据
            curReadFileType = 0;
            DeviceController.getInstance().sendCommFileSummary(0, "EBIKE_INFO.json", 0);
        }

    }

    /**
     * 是否需要重置页面配置
     */
    private boolean isResetPage;

    /**
     * 重新读取页面配置文件
     */
    public void readPageInfoFile(){
        // Setting the flag first makes the page-file handler post ResetPageSettingEvent instead of
        // continuing the chain. For device types not listed here no request is sent, and the flag
        // stays set until clearData or the next page file.
        isResetPage = true;
        if (DeviceController.getInstance().isS1Device()) {
            curReadFileType = 5;
            DeviceController.getInstance().sendCommFileSummary(5,
                    "L4_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL4Device()) {
            curReadFileType = 6;
            DeviceController.getInstance().sendCommFileSummary(6,
                    "L4_Plus_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL3Device()){
            curReadFileType = 4;
            DeviceController.getInstance().sendCommFileSummary(4,
                    "L3_PAGE_INFO.data",0);
        } else if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice()) {
            curReadFileType = 3;
            DeviceController.getInstance().sendCommFileSummary(3, "L2_PAGE_INFO.data",0);
        }
    }

    /**
     * 重置解析状态，并重新请求当前读取的文件
     */
    public void reSetA00CState() {
        // The frame buffer is not cleared here; the header state clears it when the next 0x01
        // arrives.
        commFileByte.clear();
        curState_c = state_get_head;
        // The summary for the current file is sent again. Its reply resets the buffer and offset,
        // so the file is read again from offset 0.
        if (curReadFileType == 0) {
            DeviceController.getInstance().sendCommFileSummary(0, "EBIKE_INFO.json", 0);
        } else if (curReadFileType == 1) {
            DeviceController.getInstance().sendCommFileSummary(1, "Fault_tracking.log", 0);
        } else if (curReadFileType == 2) {
            DeviceController.getInstance().sendCommFileSummary(2, "METER_SN.data", 0);
        } else if (curReadFileType == 3){
            DeviceController.getInstance().sendCommFileSummary(3,"L2_PAGE_INFO.data",0);
        } else if (curReadFileType == 4){
            DeviceController.getInstance().sendCommFileSummary(4,"L3_PAGE_INFO.data",0);
        } else if (curReadFileType == 5) {
            DeviceController.getInstance().sendCommFileSummary(5,"L4_PAGE_INFO.data",0);
        } else if (curReadFileType == 6) {
            DeviceController.getInstance().sendCommFileSummary(6,"L4_Plus_PAGE_INFO.data",0);
        }
    }

    /**
     * Returns null before a bike info file is handled or after clearData. It can also return a
     * partly filled event, as described where the event is built.
     */
    public BikeInfoEvent getBikeInfo() {
        return bikeInfoEvent;
    }

    /**
     * All log lines go through DeviceController.logMsg.
     */
    private void logMsg(String sendCmd1) {
        DeviceController.getInstance().logMsg(sendCmd1);
    }

    /**
     * Resets the parser, offset and reset flag and drops the stored event. curReadFileType, the
     * file buffer and the total size are left as they are until the next summary reply.
     */
    public void clearData() {
        receiveData_C.clear();
        curState_c = state_get_head;
        bikeInfoEvent = null;
        startIndexA00C = 0;
        isResetPage = false;
    }

}
