/*
 * Reassembles framed messages from a BLE byte stream and runs a device file transfer with them. It
 * lists the device's files one entry per request, then downloads each queued file by byte offset
 * into local storage, resuming from what is already on disk. After a download it checks and if
 * needed rewrites the trailing CRC-16, hands a copy to FIT parsing, and asks the device to delete
 * or mark the file. dealA00AData feeds a byte-level state machine, and each finished frame goes to
 * pairCompleteData, which dispatches on the sid when cid is 3. The queue lives in DeviceViewModel
 * lists shared with other code: getDeviceFile takes the head of fitFileUpLoadList, and the entry
 * leaves the list only when the delete (sid 4) or mark (sid 5) reply arrives, which calls
 * getDeviceFile again, so files go strictly one after another.
 */
package com.belrerio.mema.ble;

import com.belrerio.mema.bean.DeviceFileEntity;
import com.belrerio.mema.crc.Crc16;
import com.belrerio.mema.crc.CrcCalculator;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.eventbus.ErrorFitEvent;
import com.belrerio.mema.eventbus.FileUploadSpeedEvent;
import com.belrerio.mema.eventbus.UpdateDeviceFileEvent;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;
import com.belrerio.mema.utils.RxScheduler;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.viewmodel.DeviceViewModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps parser state and upload state across calls, so a single instance has to see every byte of
 * the stream in order; frames split across several BLE packets are joined because the state
 * survives between calls.
 */
public class A00AHelper {

    /**
     * Current step of the frame parser, one of the state_get_* values below; it starts and resets
     * at state_get_head.
     */
    private int curState = 1;

    /**
     * Frame layout in parse order: head byte 1, length byte, cid, sid, content, one CRC byte, end
     * byte 4.
     */
    private static final int state_get_head = 1;

    private static final int state_get_len = 2;

    private static final int state_get_cmd = 3;

    private static final int state_get_sid = 4;

    private static final int state_get_content = 5;

    private static final int state_get_crc = 6;

    private static final int state_get_end = 7;


    /**
     * 1-based position within the current frame of the byte just consumed; the content step
     * compares it with flameLen to know when the content ends.
     */
    private int index_a;


    /**
     * Value of the frame's length byte. Content ends once index_a reaches flameLen + 1, so
     * receiveData holds flameLen + 1 bytes before the CRC and a whole frame is flameLen + 3 bytes
     * long.
     */
    private int flameLen;


    /**
     * Bytes of the frame being assembled, starting with the head byte; pairCompleteData reads cid
     * at index 2 and sid at index 3.
     */
    private final List<Byte> receiveData = new ArrayList<>();

    /**
     * List index of the last file entry handled, or -1 when no listing is in progress; a reply
     * with the same index is dropped as a repeat, and reGetFileList asks for the index after it.
     */
    private int startIndexFileList = -1;

    /**
     * File type of the last list reply, reused by reGetFileList to repeat the request.
     */
    private int fileTypeFileList = 1;

    private DeviceViewModel deviceViewModel;

    /**
     * Entry currently being downloaded, set by getDeviceFile; its state is 1 while uploading and 2
     * once the download completes.
     */
    private DeviceFileEntity deviceFileEntity;

    private ComputerConnectCallback mComputerConnectCallback;

    /**
     * Name of the file being downloaded, used to find the entry again when the delete or mark
     * reply arrives.
     */
    private String mFileName = null;

    /**
     * Total file size taken from the summary reply; the download counts as complete once
     * startIndexA00A reaches it.
     */
    private int mFileTotalSize;

    /**
     * Local file opened for appending by the summary reply and closed when the download completes,
     * fails or is abandoned; null means incoming data frames are ignored.
     */
    private RandomAccessFile randomAccessFile;

    private long startTime;

    /**
     * Offset of the first frame written in this session, or -1 before one arrives; the speed
     * report counts only bytes from here to the end.
     */
    private int startSize;

    /**
     * File type from the summary reply, passed to every read request and to the final delete or
     * mark request.
     */
    private int fileType;

    /**
     * Offset of the next byte expected, which equals the number of bytes stored locally; a data
     * frame is accepted only if its offset matches it.
     */
    private int startIndexA00A;

    /**
     * Start offset of the current multi-frame window when Constant.isCanReadMul is set; each
     * window spans 800 bytes.
     */
    private int startMulIndex;

    /**
     * Makes dealFileUploadComplete run its work once per download, since several paths in
     * dealFlame can reach it.
     */
    private boolean isFileUploadOk = false;

    /**
     * Single instance reused for every speed report; its content is overwritten before each post.
     */
    private final FileUploadSpeedEvent fileUploadSpeedEvent = new FileUploadSpeedEvent();

    public A00AHelper(DeviceViewModel deviceViewModel, ComputerConnectCallback computerConnectCallback) {
        this.deviceViewModel = deviceViewModel;
        mComputerConnectCallback = computerConnectCallback;
    }

    /**
     * Consumes bytes one at a time through the state machine; a frame can span calls, and bytes
     * outside a frame are skipped until a head byte 1 appears. A frame is passed on only when its
     * end byte is 4 and, for the checked sids, its CRC byte matches.
     */
    public void dealA00AData(byte[] a00abytes) {
        for (byte onebyte : a00abytes) {
            switch (curState) {
                case state_get_head:
                    // Any byte other than 1 is discarded here, which resynchronises the parser
                    // after a bad or dropped frame.
                    if ((onebyte & 0xff) == 1) {
                        receiveData.clear();
                        receiveData.add(onebyte);
                        index_a = 1;
                        curState = state_get_len;
                    }
                    break;
                case state_get_len:
                    index_a++;
                    flameLen = onebyte & 0xFF;
                    receiveData.add(onebyte);
                    curState = state_get_cmd;
                    break;
                case state_get_cmd:
                    index_a++;
                    receiveData.add(onebyte);
                    curState = state_get_sid;
                    break;
                case state_get_sid:
                    index_a++;
                    receiveData.add(onebyte);
                    curState = state_get_content;
                    break;
                case state_get_content:
                    index_a++;
                    receiveData.add(onebyte);
                    // The content step always consumes at least one byte, even when flameLen is
                    // small. With flameLen 10, content is the bytes at positions 5 to 11, seven in
                    // all.
                    if (index_a >= flameLen + 1) {
                        curState = state_get_crc;
                    }
                    break;
                case state_get_crc:
                    index_a++;
                    // Index 3 is the byte pairCompleteData reads as the sid, so the CRC check
                    // depends on it.
                    int cmd = receiveData.get(3) & 0xFF;
                    // Only frames with these values are CRC-checked against AppUtils.crc1 over
                    // everything received so far; any other value accepts the CRC byte unchecked.
                    if (cmd == 0 || cmd == 1 || cmd == 3 || cmd == 7) {
                        int crc = onebyte & 0xff;
                        int crc1 = AppUtils.crc1(receiveData);
                        logMsg("crc==" + Integer.toHexString(crc).toUpperCase());
                        logMsg("crc 2==" + Integer.toHexString(crc1).toUpperCase());
                        if (crc1 == crc) {
                            receiveData.add(onebyte);
                            curState = state_get_end;
                        } else {
                            logMsg("crc错误");
                            // A mismatch drops the whole frame; the bytes that follow are then
                            // scanned for a new head byte.
                            reSetA00AState();
                        }
                    } else {
                        receiveData.add(onebyte);
                        curState = state_get_end;
                    }
                    break;
                case state_get_end:
                    index_a = 0;
                    // The frame is delivered only if its last byte is 4; either way the parser
                    // returns to waiting for a head byte.
                    if ((onebyte & 0xFF) == 4) {
                        receiveData.add(onebyte);
                        byte[] complete_bytes = AppUtils.listTobyteArr(receiveData);
                        pairCompleteData(complete_bytes);
                    }
                    reSetA00AState();
                    break;
            }
        }
    }

    //解析完整的数据
    private void pairCompleteData(byte[] complete_bytes) {
        // Every frame handled below has cid 3; the sid selects the message, and content begins at
        // index 4.
        logMsg("A00A flame data==" + HexUtils.bytesToHex(complete_bytes));
        int cid = complete_bytes[2] & 0xFF;
        int sid = complete_bytes[3] & 0xFF;
        logMsg("cid==" + cid + ",sid==" + sid);
        // Device reports a new file: type at 4, name length at 5, name bytes from 6, then a
        // big-endian 4-byte size. The entry goes to the front of allFitFileList and the end of the
        // upload queue.
        if (cid == 3 && sid == 0) {
            int fileType = complete_bytes[4] & 0xff;
            logMsg("fileType==" + fileType);
            int nameLen = complete_bytes[5] & 0xff;
            logMsg("nameLen==" + nameLen);
            String fileName = new String(complete_bytes, 6, nameLen, StandardCharsets.UTF_8);
            fileName = fileName.replace("\0", "").trim();
            logMsg("fileName==" + fileName);
            // Big-endian size read after the name: bytes 0x00 0x00 0x10 0x00 give 4096.
            int fileSize = (complete_bytes[6 + nameLen] & 0xff) << 24 | (complete_bytes[7 + nameLen] & 0xff) << 16 | (complete_bytes[8 + nameLen] & 0xff) << 8 | complete_bytes[9 + nameLen] & 0xff;
            logMsg("fileSize==" + fileSize);

            String folder = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "ebike_file";
            // Names whose canonical path would not sit under the ebike_file folder are rejected
            // before any folder is created.
            if (!isInsideFolder(folder, fileName)) {
                logMsg("fileName error==" + fileName);
                return;
            }
            String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "ebike_file" + File.separator + fileName;
            FileUtil.createFolder(path);
            DeviceFileEntity fileEntity = new DeviceFileEntity();
            fileEntity.setName(fileName);
            fileEntity.setType(fileType);
            fileEntity.setPath(path);
            fileEntity.setFileSize(fileSize);
            // Inserted at position 0 so the newest file heads the full list.
            deviceViewModel.allFitFileList.add(0, fileEntity);

            deviceViewModel.fitFileUpLoadList.add(fileEntity);

            logMsg("deviceStatus==" + DeviceController.getInstance().getDeviceStatus());
            // A download starts right away only when the controller reports status 2; otherwise
            // the entry waits in the queue.
            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                getDeviceFile();
            }

        } else if (cid == 3 && sid == 1) {
            // One file-list entry per reply: type at 4, total count at 5 to 6, this entry's index
            // at 7 to 8, and a count at 9 that, when 0, means no entry follows.
            DeviceController.getInstance().removeFileListTask();
            int fileType = complete_bytes[4] & 0xff;
            logMsg("fileType==" + fileType);
            int fileCount = (complete_bytes[5] & 0xff) << 8 | complete_bytes[6] & 0xff;
            logMsg("fileCount==" + fileCount);
            int index = (complete_bytes[7] & 0xff) << 8 | complete_bytes[8] & 0xff;
            logMsg("startIndex==" + index);
            logMsg("startIndexFileList==" + startIndexFileList);
            // A reply repeating the previously handled index is ignored, so a resent reply cannot
            // add the entry twice or request the next page twice.
            if (index == startIndexFileList) {
                logMsg("重复的文件名");
                return;
            }
            startIndexFileList = index;
            fileTypeFileList = fileType;
            int fileNameCount = (complete_bytes[9] & 0xff);
            logMsg("fileCountProvide==" + fileNameCount);
            logMsg("startIndexFileList==" + startIndexFileList);
            // An empty reply ends the listing for its type: a type 1 listing switches to
            // requesting type 0 from index 0, and any other type ends the listing and starts the
            // downloads.
            if (fileNameCount == 0) {
                // startIndexFileList returns to -1 so the next listing starts without a remembered
                // index.
                if (fileType == 1) {
                    startIndexFileList = -1;
                    //需要判断是否获取fit文件
                    DeviceController.getInstance().queryAllFile(0, 0);
                } else {
                    //FIT
                    startIndexFileList = -1;
                    mComputerConnectCallback.onLoadFileListOK();
                    getDeviceFile();
                }
                return;
            }
            int nameLen = complete_bytes[10];
            logMsg("nameLen==" + nameLen);
            String fileName = new String(complete_bytes, 11, nameLen, StandardCharsets.UTF_8);
            fileName = fileName.replace("\0", "").trim();
            logMsg("fileName==" + fileName);
            int fileSize = (complete_bytes[11 + nameLen] & 0xff) << 24 | (complete_bytes[12 + nameLen] & 0xff) << 16 | (complete_bytes[13 + nameLen] & 0xff) << 8 | complete_bytes[14 + nameLen] & 0xff;
            logMsg("fileSize==" + fileSize);
            String folder = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "ebike_file";
            boolean isValidName = isInsideFolder(folder, fileName);
            if (!isValidName) {
                logMsg("fileName error==" + fileName);
            }
            String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "ebike_file/" + fileName;
            if (isValidName) {
                FileUtil.createFolder(path);
            }
            DeviceFileEntity fileEntity = new DeviceFileEntity();
            fileEntity.setName(fileName);
            fileEntity.setType(fileType);
            fileEntity.setPath(path);
            fileEntity.setFileSize(fileSize);
            // Type 1 entries go only to allGPXFileList, and a name already present is skipped.
            if (fileType == 1) {
                //查询匹配文件是否存在
                boolean isSimilar = false;
                for (DeviceFileEntity list : deviceViewModel.allGPXFileList) {
                    String name = list.getName();
                    if (name.equals(fileName)) {
                        isSimilar = true;
                        break;
                    }
                }
                if (isValidName && !isSimilar) {
                    deviceViewModel.allGPXFileList.add(fileEntity);
                }
            } else {
                //需要在这边判断已删除文件，只上传未删除的
                if (isValidName && !fileName.startsWith("D")) {
                    // Only names not starting with 'D' enter the upload queue, which excludes
                    // entries renamed after a mark reply (sid 5); the name check against the queue
                    // prevents duplicates.
                    boolean isSimilar = false;
                    for (DeviceFileEntity list : deviceViewModel.fitFileUpLoadList) {
                        String name = list.getName();
                        if (name.equals(fileName)) {
                            isSimilar = true;
                            break;
                        }
                    }
                    if (!isSimilar) {
                        deviceViewModel.fitFileUpLoadList.add(fileEntity);
                    }
                }
                // Every valid, non-duplicate name, including those starting with 'D', is shown in
                // allFitFileList.
                boolean isSimilar = false;
                for (DeviceFileEntity list : deviceViewModel.allFitFileList) {
                    String name = list.getName();
                    if (name.equals(fileName)) {
                        isSimilar = true;
                        break;
                    }
                }
                if (isValidName && !isSimilar) {
                    deviceViewModel.allFitFileList.add(fileEntity);
                }
            }
            // Paging moves one index at a time: with fileCount 3, index 0 requests 1, index 1
            // requests 2, and index 2 ends the listing because 3 is not below 3. A type 1 listing
            // then continues with type 0 from index 0; the other type reports onLoadFileListOK and
            // starts downloading.
            if (fileType == 1) {
                if (fileCount == 0) {
                    startIndexFileList = -1;
                    DeviceController.getInstance().queryAllFile(0, 0);
                } else {
                    if (startIndexFileList + 1 < fileCount) {
                        DeviceController.getInstance().queryAllFile(1, startIndexFileList + 1);
                    } else {
                        startIndexFileList = -1;
                        DeviceController.getInstance().queryAllFile(0, 0);
                    }
                }
            } else {
                //FILE
                if (fileCount == 0) {
                    startIndexFileList = -1;
                    mComputerConnectCallback.onLoadFileListOK();
                    getDeviceFile();
                } else {
                    if (startIndexFileList + 1 < fileCount) {
                        DeviceController.getInstance().queryAllFile(0, startIndexFileList + 1);
                    } else {
                        startIndexFileList = -1;
                        mComputerConnectCallback.onLoadFileListOK();
                        getDeviceFile();
                    }
                }
            }
            logMsg("startIndexFileList==" + startIndexFileList);
        } else if (cid == 3 && sid == 2) {
            DeviceController.getInstance().removeFitSummaryTask();
            // Assigned to the field rather than a local variable, because later read requests and
            // the delete or mark request reuse it.
            fileType = complete_bytes[4] & 0xff;
            logMsg("fileType==" + fileType);
            int fileTag = complete_bytes[5] & 0xff;
            logMsg("fileTAG==" + fileTag);
            int canUpload = complete_bytes[6] & 0xff;
            logMsg("canUpload==" + canUpload);
            // A download is prepared only when the device allows it with value 1; otherwise the
            // reply is dropped and nothing is requested. Size is at 7 to 10 and a start offset at
            // 12 to 15, which is only logged.
            if (canUpload == 1) {
                mFileTotalSize = (complete_bytes[7] & 0xff) << 24 | (complete_bytes[8] & 0xff) << 16 | (complete_bytes[9] & 0xff) << 8 | complete_bytes[10] & 0xff;
                logMsg("mFileTotalSize==" + mFileTotalSize);
                int singleFrame = complete_bytes[11] & 0xff;
                logMsg("singleFrame==" + singleFrame);
                int startIndex = (complete_bytes[12] & 0xff) << 24 | (complete_bytes[13] & 0xff) << 16 | (complete_bytes[14] & 0xff) << 8 | complete_bytes[15] & 0xff;
                logMsg("startIndex==" + startIndex);
                //存在则读取本地文件大小，不小于总大小时删除重建，再以读写方式打开

                File file = new File(deviceFileEntity.getPath());
                // Relies on getDeviceFile having set deviceFileEntity before the summary request
                // went out.
                int localFileSize = 0;
                if (file.exists()) {
                    byte[] bytes = AppUtils.getBytesByFile(deviceFileEntity.getPath());
                    if (bytes != null) {
                        localFileSize = bytes.length;
                        logMsg("localFileSize==" + localFileSize);
                        logMsg("localFilePath==" + deviceFileEntity.getPath());
                    }
                } else {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A local copy that is already at least the full size is discarded and recreated
                // empty, so the download starts over. A shorter copy is kept and resumed.
                if (localFileSize >= mFileTotalSize) {
                    file.delete();
                    localFileSize = 0;
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Opened for read and write and positioned at the end, so each frame's bytes
                    // are appended after what is already stored.
                    randomAccessFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                    long length = randomAccessFile.length();
                    logMsg("fileLength==" + length);
                    randomAccessFile.seek(length);
                } catch (IOException e) {
                    e.printStackTrace();
                    randomAccessFile = null;
                    return;
                }
                logMsg("localFileSize==" + localFileSize);
                logMsg("isSendFile==" + deviceViewModel.isSendFile);
                // While isSendFile is set, the file is closed again and no read is requested.
                if (deviceViewModel.isSendFile) {
                    try {
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Resume point: with mFileTotalSize 5000 and 1600 bytes already stored, reading
                // starts at offset 1600.
                startIndexA00A = localFileSize;
                startMulIndex = startIndexA00A;
                isFileUploadOk = false;
                // Either asks for a window of frames from this offset, or for one frame at a time
                // through the callback.
                if (Constant.isCanReadMul) {
                    DeviceController.getInstance().readMulFrame(fileType, startIndexA00A);
                } else {
                    mComputerConnectCallback.readAFitFlame(fileType, startIndexA00A);
                }

            }
        } else if (cid == 3 && sid == 3) {
            // Data frames arrive as either sid 3 or sid 7, and both are handled the same way.
            dealFlame(complete_bytes);
        } else if (cid == 3 && sid == 4) {
            int fileType = complete_bytes[4] & 0xff;
            logMsg("fileType==" + fileType);
            int delState = complete_bytes[5] & 0xff;
            logMsg("delState==" + delState);

            // Delete reply: the storage figure is queried again, and the deleted file is removed
            // from both lists by name before the next queued file starts.
            BleClient.queryStorageByType(0);

            DeviceController.getInstance().removeFitUpload();
            // Only the first entry with a matching name is removed from each list.
            if (deviceViewModel.allFitFileList.size() > 0) {
                int index = -1;
                for (int i = 0; i < deviceViewModel.allFitFileList.size(); i++) {
                    if (deviceViewModel.allFitFileList.get(i).getName().equals(mFileName)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    deviceViewModel.allFitFileList.remove(index);
                }
            }
            if (deviceViewModel.fitFileUpLoadList.size() > 0) {
                int index = -1;
                for (int i = 0; i < deviceViewModel.fitFileUpLoadList.size(); i++) {
                    if (deviceViewModel.fitFileUpLoadList.get(i).getName().equals(mFileName)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    deviceViewModel.fitFileUpLoadList.remove(index);
                }
            }
            EventBus.getDefault().post(new UpdateDeviceFileEvent());
            getDeviceFile();
        } else if (cid == 3 && sid == 5) {
            int fileType = complete_bytes[4] & 0xff;
            logMsg("fileType==" + fileType);
            int markState = complete_bytes[5] & 0xff;
            logMsg("markState==" + markState);
            // Mark reply: the file leaves only the upload queue and stays in the full list under a
            // new name.
            DeviceController.getInstance().removeFitUpload();
            if (deviceViewModel.fitFileUpLoadList.size() > 0) {
                int index = -1;
                for (int i = 0; i < deviceViewModel.fitFileUpLoadList.size(); i++) {
                    if (deviceViewModel.fitFileUpLoadList.get(i).getName().equals(mFileName)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    deviceViewModel.fitFileUpLoadList.remove(index);
                }
            }
            // Overwrites the first two characters with "DO", so a name such as "AB123.fit" becomes
            // "DO123.fit". This requires mFileName to be non-null and at least two characters
            // long, or the StringBuilder calls throw.
            StringBuilder stringBuilder = new StringBuilder(mFileName);
            stringBuilder.setCharAt(0, 'D');
            stringBuilder.setCharAt(1, 'O');

            if (deviceFileEntity != null) {
                deviceFileEntity.setName(stringBuilder.toString());
            }

            EventBus.getDefault().post(new UpdateDeviceFileEvent());
            getDeviceFile();
            BleClient.queryStorageByType(0);
        } else if (cid == 3 && sid == 7) {
            dealFlame(complete_bytes);
        }
    }

    /**
     * Starts the next download if nothing blocks it. Entry point after listing, after each delete
     * or mark reply, and from reUploadFile.
     */
    public void getDeviceFile() {
        logMsg("isSendFile==" + deviceViewModel.isSendFile);
        // Blocked while isSendFile is set or the controller reports status 3.
        if (deviceViewModel.isSendFile) {
            return;
        }
        logMsg("deviceStatus==" + DeviceController.getInstance().getDeviceStatus());
        if (DeviceController.getInstance().getDeviceStatus() == 3) {
            return;
        }

        logMsg("fitFileUpLoadList==" + deviceViewModel.fitFileUpLoadList.size());
        if (deviceFileEntity != null) {
            logMsg("deviceFileEntity==" + deviceFileEntity.getState());
            // Only one download at a time: a current entry still in state 1 blocks a new one.
            if (deviceFileEntity.getState() == 1) {
                logMsg("文件正在上传");
                return;
            }
        }
        logMsg("fitFileUpLoadList.size()==" + deviceViewModel.fitFileUpLoadList.size());
        if (deviceViewModel.fitFileUpLoadList.size() > 0) {
            // Takes the head of the queue without removing it; the entry is removed only by the
            // delete or mark reply, so a failed download can be retried with the same file.
            deviceFileEntity = deviceViewModel.fitFileUpLoadList.get(0);
            mFileName = deviceFileEntity.getName();
            deviceFileEntity.setState(1);
            EventBus.getDefault().post(new UpdateDeviceFileEvent());
            logMsg("mFileName==" + mFileName);
            logMsg("path==" + deviceFileEntity.getPath());
            // The summary request's reply (sid 2) opens the local file and begins reading.
            DeviceController.getInstance().sendFileSummary(deviceFileEntity.getType(), deviceFileEntity.getName(), 0);
            startTime = System.currentTimeMillis();
            logMsg("startTime==" + startTime);
            // -1 lets dealFlame record the first written offset for the speed report.
            startSize = -1;
        }
    }

    /**
     * Appends one data frame: offset at 4 to 7, length at 8, payload from 9. It then requests more
     * data or, once the stored size reaches the total, completes the download.
     */
    private void dealFlame(byte[] complete_bytes) {
        int startIndex = ((complete_bytes[4] & 0xff) << 24) | ((complete_bytes[5] & 0xff) << 16) | ((complete_bytes[6] & 0xff) << 8) | (complete_bytes[7] & 0xff);
        logMsg("startIndex==" + startIndex);
        logMsg("startIndexA00A==" + startIndexA00A);
        // Frames arriving with no open file, before a summary reply or after completion or
        // failure, are ignored.
        if (randomAccessFile == null) {
            return;
        }
        // Completion is detected only when a frame arrives after the offset has already reached
        // the total, for example in reply to a read request at offset == mFileTotalSize.
        if (startIndexA00A > 0 && startIndexA00A >= mFileTotalSize) {
            dealFileUploadComplete();
            return;
        }
        // Frames whose offset is not the next expected byte, such as repeats or out-of-order
        // frames, are dropped without writing or requesting anything.
        if (startIndex != startIndexA00A) {
            logMsg("偏移地址不一致");
            return;
        }
        int dataLen = complete_bytes[8] & 0xff;
        logMsg("dataLen==" + dataLen);
        // Progress is reported with the offset before this frame's bytes are added.
        mComputerConnectCallback.recordProgress(mFileTotalSize, startIndexA00A);
        if (dataLen == 0) {
            //判断文件大小
            if (startIndexA00A > 0 && startIndexA00A >= mFileTotalSize) {
                dealFileUploadComplete();
            } else {
                logMsg("文件大小错误，重新传");
            }
        } else {
            if (startIndexA00A > 0 && startIndexA00A >= mFileTotalSize) {
                dealFileUploadComplete();
                return;
            }
            // Set only by the first frame written after getDeviceFile, so a resumed download
            // measures speed from the resume point.
            if (startSize == -1) {
                startSize = startIndexA00A;
            }

            // The expected offset advances before the write; if the write fails, the file is
            // closed and set to null, so later frames are ignored.
            startIndexA00A = startIndexA00A + dataLen;
            byte[] outByte = new byte[dataLen];
            // The frame must hold dataLen bytes from index 9, or System.arraycopy throws.
            System.arraycopy(complete_bytes, 9, outByte, 0, dataLen);
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.write(outByte);
                    long length = randomAccessFile.length();
                    randomAccessFile.seek(length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
                randomAccessFile = null;
                return;
            }
            logMsg("isSendFile==" + deviceViewModel.isSendFile);
            // While isSendFile is set, the file is closed and no further read is requested.
            if (deviceViewModel.isSendFile) {
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            if (Constant.isCanReadMul) {
                // A new window is requested only when this frame ends exactly at the window's end.
                // With startMulIndex 1600, a frame at 2300 of length 100 ends at 2400, so the
                // window moves to 2400 and reading continues there.
                if (startIndex + dataLen == startMulIndex + 800) {
                    startMulIndex = startMulIndex + 800;
                    DeviceController.getInstance().readMulFrame(fileType, startMulIndex);
                } else {
                    // Frames inside a window request nothing; they only check whether the file is
                    // now complete.
                    if (startIndexA00A > 0 && startIndexA00A >= mFileTotalSize) {
                        dealFileUploadComplete();
                        return;
                    }
                }
            } else {
                // Single-frame mode always asks for the frame at the new offset, even when it
                // equals the total; that request's reply then reaches the completion check.
                mComputerConnectCallback.readAFitFlame(fileType, startIndexA00A);
            }
        }
    }

    /**
     * Finishes a download: reports progress, closes the file, reports speed, checks the CRC,
     * starts parsing, and asks the device to delete or mark the file. It runs once per download,
     * guarded by isFileUploadOk.
     */
    private void dealFileUploadComplete() {
        logMsg("isFileUploadOk==" + isFileUploadOk);
        // Later calls for the same download only remove the controller's upload task again.
        if (isFileUploadOk) {
            DeviceController.getInstance().removeFitUpload();
            return;
        }
        mComputerConnectCallback.recordProgress(mFileTotalSize, startIndexA00A);
        isFileUploadOk = true;
        DeviceController.getInstance().removeFitUpload();
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        // Elapsed seconds since getDeviceFile sent the summary request.
        float a = (endTime - startTime) / 1000f;
        logMsg("mFileTotalSize==" + mFileTotalSize);
        logMsg("上传字节数==" + (mFileTotalSize - startSize));
        logMsg("上传消耗时长==" + a + "s");
        // Speed uses only bytes received in this session: 102400 bytes from offset 0 in 10 s gives
        // 10240 B/s, which rounds to 10.0 KB/S, and the message is "10.0 KB/S  10 S".
        float size = (mFileTotalSize - startSize);
        float b = size / a;
        float c = b / 1024f;
        // Rounds to one decimal place: 12.34 becomes round(123.4) = 123, then 12.3.
        double d = Math.round(c * 10.0f) / 10.0;
        String s = d + " KB/S";
        logMsg("上传速率==" + s);
        String msg = s + "  " + Math.round(a) + " S";
        fileUploadSpeedEvent.setContent(msg);
        EventBus.getDefault().post(fileUploadSpeedEvent);
        startSize = -1;

        String fitPath = null;
        byte[] fileBytes = null;
        if (deviceFileEntity != null) {
            fitPath = deviceFileEntity.getPath();
            fileBytes = AppUtils.getBytesByFile(fitPath);
        }
        if (deviceFileEntity != null) {
            deviceFileEntity.setState(2);
        }

        // The file's last two bytes hold a CRC-16/ARC of everything before them, stored low byte
        // first; a file of two bytes or fewer is not checked.
        if (fileBytes != null && fileBytes.length > 2) {
            long crc16 = (fileBytes[fileBytes.length - 1] & 0xff) << 8 | fileBytes[fileBytes.length - 2] & 0xff;
            logMsg("fit crc16==" + Long.toHexString(crc16));
            CrcCalculator crcCalculator = new CrcCalculator(Crc16.Crc16Arc);
            // Calc covers bytes 0 to length - 3, leaving out the stored CRC itself.
            long calcCrc16 = crcCalculator.Calc(fileBytes, 0, fileBytes.length - 2);
            logMsg("计算crc16==" + Long.toHexString(calcCrc16));
            if (crc16 != calcCrc16) {
                // A mismatch overwrites the stored CRC with the computed one, low byte first:
                // 0x1234 becomes 0x34 then 0x12, and the whole file is rewritten.
                fileBytes[fileBytes.length - 2] = (byte) (calcCrc16 & 0xFF);
                fileBytes[fileBytes.length - 1] = (byte) ((calcCrc16 >> 8) & 0xFF);
                //数据修改后，覆盖写入文件
                FileUtil.writeFile(fitPath, fileBytes);
            }
        }
        // Parsing receives the bytes after any CRC rewrite, and runs on an IO thread while this
        // method continues.
        parseFitFile(fileBytes, mFileName);
        // getDelHistoryState() decides whether the device file is deleted (reply sid 4) or marked
        // (reply sid 5); either reply removes it from the queue and starts the next download.
        if (DeviceController.getInstance().getDelHistoryState() == 0) {
            DeviceController.getInstance().delFile(fileType, mFileName);
        } else {
            DeviceController.getInstance().markFile(fileType, mFileName);
        }
        EventBus.getDefault().post(new UpdateDeviceFileEvent());
    }

    /**
     * Copies the downloaded bytes into a per-device folder named after the MAC address without
     * colons, then parses the copy on an IO thread. The file name is passed in, so a later change
     * to the mFileName field does not affect a parse already queued.
     */
    private void parseFitFile(byte[] fileBytes, String mFileName) {
        RxScheduler.doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                if (fileBytes != null) {
                    //保存文件解析
                    String uri = DeviceController.getInstance().getMac().replaceAll(":", "");
                    String folder = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "fit_device" + File.separator + uri;
                    // The same folder containment check as for listed names, here against the
                    // fit_device folder.
                    if (!isInsideFolder(folder, mFileName)) {
                        logMsg("fileName error==" + mFileName);
                        return;
                    }
                    String path = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "fit_device" + File.separator + uri + File.separator + mFileName;
                    FileUtil.createFolder(path);
                    AppUtils.saveBytesToFile(path, fileBytes);
                    MotionInfoEntity motionInfoEntity;
                    // isL1Device() selects the second argument passed to FitHelper.pareAnyFit, 1
                    // or 4; the other arguments are the same in both branches.
                    if (DeviceController.getInstance().isL1Device()) {
                        motionInfoEntity = FitHelper.pareAnyFit(path, 1, DeviceController.getInstance().getProductNo(), 1, UserInfoHelper.getInstance().getUserId());
                        int motionType = 0;
                        String id = "";
                        // A failed parse posts ErrorFitEvent but still reports fileFinish, with
                        // motion type 0 and an empty id.
                        if (motionInfoEntity != null) {
                            motionType = motionInfoEntity.getMotionType();
                            id = motionInfoEntity.getFitNumber();
                        } else {
                            EventBus.getDefault().post(new ErrorFitEvent());
                        }
                        mComputerConnectCallback.fileFinish(mFileName, motionType, path, id);
                    } else {
                        motionInfoEntity = FitHelper.pareAnyFit(path, 4, DeviceController.getInstance().getProductNo(), 1, UserInfoHelper.getInstance().getUserId());
                        int motionType = 0;
                        String id = "";
                        if (motionInfoEntity != null) {
                            motionType = motionInfoEntity.getMotionType();
                            id = motionInfoEntity.getFitNumber();
                        } else {
                            EventBus.getDefault().post(new ErrorFitEvent());
                        }
                        mComputerConnectCallback.fileFinish(mFileName, motionType, path, id);
                    }
                }
            }

            @Override
            public void doOnUIThread(Void result) {
            }
        });
    }

    /**
     * Drops any partial frame and waits for the next head byte; the upload state is left as it is.
     */
    public void reSetA00AState() {
        receiveData.clear();
        curState = state_get_head;
    }

    private void logMsg(String s) {
        DeviceController.getInstance().logMsg(s);
    }

    /**
     * Accepts a name only if its canonical path lies strictly inside the canonical folder.
     * "../x.fit" resolves outside it and fails, and so does a name resolving to the folder itself,
     * because the path must continue past a separator; an IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resets the current entry from state 1 so getDeviceFile is not blocked. Because the entry is
     * still at the head of the queue, the same file is requested again, and the summary reply then
     * resumes from the local size.
     */
    public void reUploadFile() {
        if (deviceFileEntity != null) {
            deviceFileEntity.setState(0);
        }
        getDeviceFile();
    }

    /**
     * Repeats the summary request for the current entry without changing any state; nothing is
     * sent when no download was started.
     */
    public void reSendFitSummary() {
        if (deviceFileEntity != null) {
            DeviceController.getInstance().sendFileSummary(deviceFileEntity.getType(), deviceFileEntity.getName(), 0);
        }
    }

    /**
     * Repeats the list request for the entry after the last one handled; with startIndexFileList
     * at -1 this asks for index 0.
     */
    public void reGetFileList() {
        DeviceController.getInstance().queryAllFile(fileTypeFileList, startIndexFileList + 1);
    }

    /**
     * Starts a full listing from scratch: all three lists are emptied, and type 1 is requested
     * first from index 0, with type 0 following once that listing ends.
     */
    public void getFileInfo() {
        deviceViewModel.fitFileUpLoadList.clear();
        deviceViewModel.allFitFileList.clear();
        deviceViewModel.allGPXFileList.clear();
        startIndexFileList = -1;
        DeviceController.getInstance().queryAllFile(1, 0);

    }

    /**
     * Clears the in-progress state so a later getDeviceFile is not blocked by this entry.
     */
    public void setDeviceFileState() {
        if (deviceFileEntity != null) {
            deviceFileEntity.setState(0);
        }
    }

    /**
     * Resets the parser and per-download state and closes any open file; the DeviceViewModel lists
     * and isFileUploadOk are kept, and isSendFile is cleared.
     */
    public void clearData() {
        deviceFileEntity = null;
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        receiveData.clear();
        curState = state_get_head;
        startIndexA00A = 0;
        startMulIndex = 0;
        startIndexFileList = -1;
        deviceViewModel.isSendFile = false;
        startSize = -1;
        mFileName = null;

    }
}
