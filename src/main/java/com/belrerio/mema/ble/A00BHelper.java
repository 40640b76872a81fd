package com.belrerio.mema.ble;

import com.belrerio.mema.bean.DeviceFileEntity;
import com.belrerio.mema.crc.Crc16;
import com.belrerio.mema.crc.CrcCalculator;
import com.belrerio.mema.eventbus.UpdateDeviceFileEvent;
import com.belrerio.mema.inf.ComputerConnectCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;
import com.belrerio.mema.utils.RxScheduler;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;
import com.belrerio.mema.viewmodel.DeviceViewModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class A00BHelper {
    private final List<Byte> receiveData = new ArrayList<>();

    private int startIndexFileList = -1;
    private int fileTypeFileList = 1;
    private String mFileName = null;

    private DeviceViewModel deviceViewModel;

    public A00BHelper(DeviceViewModel deviceViewModel, ComputerConnectCallback computerConnectCallback) {
        this.deviceViewModel = deviceViewModel;
        mComputerConnectCallback = computerConnectCallback;
    }

    private final static int state_get_head = 1;
    private final static int state_get_len = 2;
    private final static int state_get_cmd = 3;
    private final static int state_get_sid = 4;
    private final static int state_get_content = 5;
    private final static int state_get_crc = 6;
    private final static int state_get_end = 7;
    private int curState = state_get_head;

    private ComputerConnectCallback mComputerConnectCallback;
    private int index;
    private int flameLen;

    public void dealData(byte[] datas) {
        for (byte data : datas) {
            switch (curState) {
                case state_get_head:
                    if ((data & 0xff) == 0x01) {
                        receiveData.clear();
                        receiveData.add(data);
                        index = 1;
                        curState = state_get_len;
                    }
                    break;
                case state_get_len:
                    index++;
                    flameLen = data & 0xff;
                    if (flameLen == 0) {//flame长度为0，丢弃这一帧数据
                        reSetState();
                        break;
                    }
                    receiveData.add(data);
                    curState = state_get_cmd;
                    break;
                case state_get_cmd:
                    index++;
                    receiveData.add(data);
                    curState = state_get_sid;
                    break;
                case state_get_sid:
                    index++;
                    receiveData.add(data);
                    curState = state_get_content;
                    break;
                case state_get_content:
                    index++;
                    receiveData.add(data);
                    if (index >= flameLen + 1) {
                        curState = state_get_crc;
                    }
                    break;
                case state_get_crc:
                    index++;
                    int cmd = receiveData.get(3) & 0xff;
                    if (cmd == 0x00 || cmd == 0x01 || cmd == 0x03 || cmd == 0x07) {
                        int crc = data & 0xff;
                        int crcValue = AppUtils.crc1(receiveData);
                        logMsg("crc==" + Integer.toHexString(crc).toUpperCase());
                        logMsg("crc 2==" + Integer.toHexString(crcValue).toUpperCase());
                        if (crcValue == crc) {
                            receiveData.add(data);
                            curState = state_get_end;
                        } else {
                            logMsg("crc错误");
                            reSetState();
                        }
                    } else {
                        receiveData.add(data);
                        curState = state_get_end;
                    }
                    break;
                case state_get_end:
                    index = 0;
                    if ((data & 0xff) == 0x04) {
                        receiveData.add(data);
                        byte[] bytes = AppUtils.listTobyteArr(receiveData);
                        pairCompleteData(bytes);
                    }
                    reSetState();
                    break;
            }
        }
    }

    private void pairCompleteData(byte[] data) {
        logMsg("A00B flame data==" + HexUtils.bytesToHex(data));
        int cid = data[2] & 0xff;
        int sid = data[3] & 0xff;
        logMsg("cid==" + cid + ",sid==" + sid);
        if (cid == 0x03 && sid == 0x00) {//上传文件摘要
            int fileType = data[4] & 0xff;
            logMsg("fileType==" + fileType);
            int nameLen = data[5] & 0xff;
            logMsg("nameLen==" + nameLen);
            String fileName = new String(data, 6, nameLen, StandardCharsets.UTF_8);
            fileName = fileName.replace("\u0000", "");
            fileName = fileName.trim();
            logMsg("fileName==" + fileName);
            int fileSize = (((data[6 + nameLen] & 0xff) << 24)
                    | ((data[6 + nameLen + 1] & 0xff) << 16)
                    | ((data[6 + nameLen + 2] & 0xff) << 8)
                    | (data[6 + nameLen + 3] & 0xff));
            logMsg("fileSize==" + fileSize);
            String folder = FileUtil.getExternalFilesDir() + File.separator +
                    UserInfoHelper.getInstance().getUserId() + File.separator +
                    "ebike_file";
            String path = folder + File.separator + fileName;
            if (!isPathInFolder(folder, path)) {
                logMsg("文件名无效");
                return;
            }
            FileUtil.createFolder(path);
            DeviceFileEntity deviceFileEntity = new DeviceFileEntity();
            deviceFileEntity.setName(fileName);
            deviceFileEntity.setType(fileType);
            deviceFileEntity.setPath(path);
            deviceFileEntity.setFileSize(fileSize);
            deviceViewModel.allFitFileList.add(0, deviceFileEntity);
            deviceViewModel.fitFileUpLoadList.add(deviceFileEntity);
            logMsg("deviceStatus==" + DeviceController.getInstance().getDeviceStatus());
            if (DeviceController.getInstance().getDeviceStatus() == 2) {
                getDeviceFile();
            }
            return;
        }
        if (cid == 0x03 && sid == 0x01) {//获取文件列表
            DeviceController.getInstance().removeFileListTask();
            // 文件类型 1 byte
            // 文件总数 2 byte
            // 序号 2 byte
            // 本帧文件数 1 byte
            // 文件名长度 1 byte
            // 文件名 n byte （文件名\0）
            // 文件大小 4 byte

            int fileType = data[4] & 0xff;
            logMsg("fileType==" + fileType);
            int fileCount = ((data[5] & 0xff) << 8) | (data[6] & 0xff);
            logMsg("fileCount==" + fileCount);

            int nameLen = 0;
            int fileSize = 0;
            String fileName = "";

            int startIndex = ((data[7] & 0xff) << 8) | (data[8] & 0xff);
            logMsg("startIndex==" + startIndex);
            logMsg("startIndexFileList==" + startIndexFileList);

            if (startIndex == startIndexFileList) {
                logMsg("重复的文件名");
                return;
            }

            startIndexFileList = startIndex;
            fileTypeFileList = fileType;

            // 本帧文件数为0时该类型列表结束
            int requestType = data[9] & 0xff;
            logMsg("fileCountProvide==" + requestType);
            logMsg("startIndexFileList==" + startIndexFileList);
            if (requestType == 0) {
                if (fileType == 1) {
                    startIndexFileList = -1;
                    DeviceController.getInstance().queryAllFile(0, 0);
                } else {
                    startIndexFileList = -1;
                    mComputerConnectCallback.onLoadFileListOK();
                    getDeviceFile();
                }

            } else {
                nameLen = data[10];
                logMsg("nameLen==" + nameLen);
                fileName = new String(data, 11, nameLen, StandardCharsets.UTF_8);
                fileName = fileName.replace("\u0000", "");
                fileName = fileName.trim();
                logMsg("fileName==" + fileName);
                fileSize = (((data[11 + nameLen] & 0xff) << 24)
                        | ((data[11 + nameLen + 1] & 0xff) << 16)
                        | ((data[11 + nameLen + 2] & 0xff) << 8)
                        | (data[11 + nameLen + 3] & 0xff));
                logMsg("fileSize==" + fileSize);
                String folder = FileUtil.getExternalFilesDir() + File.separator +
                        UserInfoHelper.getInstance().getUserId() + File.separator +
                        "ebike_file";
                String path = folder + "/" + fileName;
                if (!isPathInFolder(folder, path)) {
                    logMsg("文件名无效");
                } else {
                    FileUtil.createFolder(path);
                    DeviceFileEntity deviceFileEntity = new DeviceFileEntity();
                    deviceFileEntity.setName(fileName);
                    deviceFileEntity.setType(fileType);
                    deviceFileEntity.setPath(path);
                    deviceFileEntity.setFileSize(fileSize);
                    if (fileType == 1) {
                        boolean isHaveSameFile = false;
                        for (DeviceFileEntity f : deviceViewModel.allGPXFileList) {
                            if (f.getName().equals(fileName)) {
                                isHaveSameFile = true;
                                break;
                            }
                        }
                        if (!isHaveSameFile) {
                            deviceViewModel.allGPXFileList.add(deviceFileEntity);
                        }
                    } else {
                        if (!fileName.startsWith("D")) {
                            boolean isHaveSameFile = false;
                            for (DeviceFileEntity f : deviceViewModel.fitFileUpLoadList) {
                                if (f.getName().equals(fileName)) {
                                    isHaveSameFile = true;
                                    break;
                                }
                            }
                            if (!isHaveSameFile)
                                deviceViewModel.fitFileUpLoadList.add(deviceFileEntity);
                        }
                        boolean isHaveSameFile = false;
                        for (DeviceFileEntity f : deviceViewModel.allFitFileList) {
                            if (f.getName().equals(fileName)) {
                                isHaveSameFile = true;
                                break;
                            }
                        }
                        if (!isHaveSameFile) {
                            deviceViewModel.allFitFileList.add(deviceFileEntity);
                        }
                    }
                }

                // 查询下一帧文件名称
                if (fileType == 1) {
                    //gpx
                    if (fileCount == 0) {
                        startIndexFileList = -1;
                        DeviceController.getInstance().queryAllFile(0, 0);
                    } else if (((startIndexFileList + 1) < fileCount)) {
                        DeviceController.getInstance().queryAllFile(1, startIndexFileList + 1);
                    } else {
                        startIndexFileList = -1;
                        DeviceController.getInstance().queryAllFile(0, 0);
                    }
                } else {
                    //fit
                    if (fileCount == 0) {
                        startIndexFileList = -1;
                        mComputerConnectCallback.onLoadFileListOK();
                        getDeviceFile();
                    } else if (((startIndexFileList + 1) < fileCount)) {
                        DeviceController.getInstance().queryAllFile(0, startIndexFileList + 1);
                    } else {
                        startIndexFileList = -1;
                        mComputerConnectCallback.onLoadFileListOK();
                        getDeviceFile();
                    }
                }
            }
            logMsg("startIndexFileList==" + startIndexFileList);
            return;
        }
        if (cid == 0x03 && sid == 0x02) {// FIT文件摘要响应
            DeviceController.getInstance().removeFitSummaryTask();
            fileType = data[4] & 0xff;
            logMsg("fileType==" + fileType);
            int fileTag = data[5] & 0xff;
            logMsg("fileTAG==" + fileTag);
            int canUpload = data[6] & 0xff;
            logMsg("canUpload==" + canUpload);
            if (canUpload == 0x01) {
                mFileTotalSize = ((data[7] & 0xff) << 24)
                        | ((data[8] & 0xff) << 16)
                        | ((data[9] & 0xff) << 8)
                        | (data[10] & 0xff);
                logMsg("mFileTotalSize==" + mFileTotalSize);
                int singleFrame = data[11] & 0xff;
                logMsg("singleFrame==" + singleFrame);
                int startIndex = ((data[12] & 0xff) << 24)
                        | ((data[13] & 0xff) << 16)
                        | ((data[14] & 0xff) << 8)
                        | (data[15] & 0xff);
                logMsg("startIndex==" + startIndex);

                File file = new File(deviceFileEntity.getPath());
                int localFileSize = 0;
                if (file.exists()) {
                    byte[] localFileBytes = AppUtils.getBytesByFile(deviceFileEntity.getPath());
                    if (localFileBytes != null) {
                        localFileSize = localFileBytes.length;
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

                // 本地文件大小不小于设备文件大小时，删除本地文件重新下载
                if (localFileSize >= mFileTotalSize) {
                    file.delete();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    localFileSize = 0;
                }

                try {
                    randomAccessFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                    long fileLength = randomAccessFile.length();
                    logMsg("fileLength==" + fileLength);
                    randomAccessFile.seek(fileLength);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                logMsg("localFileSize==" + localFileSize);
                logMsg("isSendFile==" + deviceViewModel.isSendFile);
                if (deviceViewModel.isSendFile) {
                    try {
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.startIndex = localFileSize;
                    startMulIndex = localFileSize;
                    isFileUploadOk = false;
                    if (Constant.isCanReadMul)
                        DeviceController.getInstance().readMulFrame(fileType, localFileSize);
                    else
                        mComputerConnectCallback.readAFitFlame(fileType, localFileSize);
                }
            }

            return;
        }

        if (cid == 0x03 && sid == 0x03) {//文件数据帧
            dealFlame(data);
            return;
        }

        if (cid == 0x03 && sid == 0x04) //FIT文件删除响应
        {
            int fileType = data[4] & 0xff;
            logMsg("fileType==" + fileType);
            int delState = data[5] & 0xff;
            logMsg("delState==" + delState);

            BleClient.queryStorageByType(0);

            DeviceController.getInstance().removeFitUpload();
            if (deviceViewModel.allFitFileList.size() > 0) {
                int removeIndex = -1;
                for (int i = 0; i < deviceViewModel.allFitFileList.size(); i++) {
                    if (deviceViewModel.allFitFileList.get(i).getName().equals(mFileName)) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex != -1) {
                    deviceViewModel.allFitFileList.remove(removeIndex);
                }
            }

            if (deviceViewModel.fitFileUpLoadList.size() > 0) {
                int removeIndex = -1;
                for (int i = 0; i < deviceViewModel.fitFileUpLoadList.size(); i++) {
                    if (deviceViewModel.fitFileUpLoadList.get(i).getName().equals(mFileName)) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex != -1) {
                    deviceViewModel.fitFileUpLoadList.remove(removeIndex);
                }
            }

            EventBus.getDefault().post(new UpdateDeviceFileEvent());
            getDeviceFile();
            return;
        }

        if (cid == 0x03 && sid == 0x05) // FIT文件标记响应
        {
            int fileType = data[4] & 0xff;
            logMsg("fileType==" + fileType);
            int markState = data[5] & 0xff;
            logMsg("markState==" + markState);
            // 删除该文件的上传
            DeviceController.getInstance().removeFitUpload();
            if (deviceViewModel.fitFileUpLoadList.size() > 0) {
                int removeIndex = -1;
                for (int i = 0; i < deviceViewModel.fitFileUpLoadList.size(); i++) {
                    if (deviceViewModel.fitFileUpLoadList.get(i).getName().equals(mFileName)) {
                        removeIndex = i;
                        break;
                    }
                }

                if (removeIndex != -1) {
                    deviceViewModel.fitFileUpLoadList.remove(removeIndex);
                }
            }

            StringBuilder stringBuilder = new StringBuilder(mFileName);
            stringBuilder.setCharAt(0, 'D');
            stringBuilder.setCharAt(1, 'O');

            if (deviceFileEntity != null)
                deviceFileEntity.setName(stringBuilder.toString());

            EventBus.getDefault().post(new UpdateDeviceFileEvent());


            getDeviceFile();

            BleClient.queryStorageByType(0);
            return;
        }

        if (cid == 0x03 && sid == 0x07) //文件数据帧
        {
            dealFlame(data);
        }
    }

    public void getDeviceFile() {
        logMsg("isSendFile==" + deviceViewModel.isSendFile);
        if (deviceViewModel.isSendFile) return;
        int value = DeviceController.getInstance().getDeviceStatus();
        logMsg("deviceStatus==" + value);
        if (value == 3)
            return;
        logMsg("fitFileUpLoadList==" + deviceViewModel.fitFileUpLoadList.size());
        if (deviceFileEntity != null &&
                deviceFileEntity.getState() == 1) {
            logMsg("文件正在上传");
        } else {
            logMsg("fitFileUpLoadList.size()==" + deviceViewModel.fitFileUpLoadList.size());
            if (deviceViewModel.fitFileUpLoadList.size() > 0) {
                deviceFileEntity = deviceViewModel.fitFileUpLoadList.get(0);
                mFileName = deviceFileEntity.getName();
                deviceFileEntity.setState(1);
                EventBus.getDefault().post(new UpdateDeviceFileEvent());
                logMsg("mFileName==" + mFileName);
                logMsg("path==" + deviceFileEntity.getPath());

                DeviceController.getInstance().sendFileSummary(deviceFileEntity.getType()
                        , deviceFileEntity.getName(), 0);
                startTime = System.currentTimeMillis();
                logMsg("startTime==" + startTime);
                startSize = -1;
            }
        }
    }


    private void dealFlame(byte[] data) {
        int startIndex = ((data[4] & 0xff) << 24)
                | ((data[5] & 0xff) << 16)
                | ((data[6] & 0xff) << 8)
                | (data[7] & 0xff);
        logMsg("startIndex==" + startIndex);
        logMsg("startIndexA00B==" + this.startIndex);

        if (this.startIndex > 0 && this.startIndex >= mFileTotalSize) {
            dealFileUploadComplete();
            return;
        }

        if (startIndex != this.startIndex) {
            logMsg("偏移地址不一致");
            return;
        }
        int dataLen = data[8] & 0xff;
        logMsg("dataLen==" + dataLen);

        mComputerConnectCallback.recordProgress(mFileTotalSize, startIndex);
        if (dataLen == 0) {
            if (this.startIndex > 0 && this.startIndex >= mFileTotalSize) {
                dealFileUploadComplete();
            } else {
                logMsg("文件大小错误，重新传");
            }
            return;
        }

        if (this.startIndex > 0 && this.startIndex >= mFileTotalSize) {
            dealFileUploadComplete();
            return;
        }

        if (startSize == -1) {
            startSize = this.startIndex;
        }

        this.startIndex += dataLen;
        byte[] dataBytes = new byte[dataLen];
        System.arraycopy(data, 9, dataBytes, 0, dataLen);
        try {
            if (randomAccessFile != null) {
                randomAccessFile.write(dataBytes);
                long length = randomAccessFile.length();
                randomAccessFile.seek(length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.startIndex -= dataLen;
            return;
        }

        logMsg("isSendFile==" + deviceViewModel.isSendFile);
        if (deviceViewModel.isSendFile) {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (Constant.isCanReadMul) {
                // 每次多帧读取800字节，读完一段再请求下一段
                if ((startIndex + dataLen) == (startMulIndex + 800)) {
                    startMulIndex += 800;
                    DeviceController.getInstance().readMulFrame(fileType, startMulIndex);
                } else {
                    if (this.startIndex > 0 && this.startIndex >= mFileTotalSize) {
                        dealFileUploadComplete();
                    }
                }
            } else {
                mComputerConnectCallback.readAFitFlame(fileType, this.startIndex);
            }
        }
    }

    private int fileType;
    private int startIndex;
    private int startMulIndex;
    private RandomAccessFile randomAccessFile;
    private int mFileTotalSize;
    private int startSize;
    private long startTime;

    private DeviceFileEntity deviceFileEntity;
    private boolean isFileUploadOk = false;

    private void dealFileUploadComplete() {
        logMsg("isFileUploadOk==" + isFileUploadOk);
        if (isFileUploadOk) {
            DeviceController.getInstance().removeFitUpload();
        } else {
            mComputerConnectCallback.recordProgress(mFileTotalSize, startIndex);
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
            float runTime = (endTime - startTime) / 1000.0f;
            logMsg("mFileTotalSize==" + mFileTotalSize);
            logMsg("上传字节数==" + (mFileTotalSize - startSize));
            logMsg("上传消耗时长==" + runTime + "s");

            float up = (mFileTotalSize - startSize) / runTime;
            up = Math.round(up / 1024.0f * 10) / 10.0f;
            String upTex = up + " KB/S";

            logMsg("上传速率==" + upTex);
            startSize = -1;

            String path = null;
            byte[] fileBytes = null;
            if (deviceFileEntity != null) {
                path = deviceFileEntity.getPath();
                fileBytes = AppUtils.getBytesByFile(path);
            }
            if (deviceFileEntity != null)
                deviceFileEntity.setState(2);


            // 文件末尾两字节为crc16，不一致时用计算值修正
            if (fileBytes != null && fileBytes.length > 2) {
                int fitCrcValue = ((fileBytes[fileBytes.length - 1] & 0xff) << 8) |
                        (fileBytes[fileBytes.length - 2] & 0xff);
                logMsg("fit crc16==" + Long.toHexString(fitCrcValue));
                CrcCalculator calculator = new CrcCalculator(Crc16.Crc16Arc);
                long calculatorCRC16 = calculator.Calc(fileBytes, 0, fileBytes.length - 2);
                logMsg("计算crc16==" + Long.toHexString(calculatorCRC16));

                if (fitCrcValue != calculatorCRC16) {
                    fileBytes[fileBytes.length - 2] = (byte) (calculatorCRC16 & 0xFF);
                    fileBytes[fileBytes.length - 1] = (byte) ((calculatorCRC16 >> 8) & 0xFF);
                    FileUtil.writeFile(path, fileBytes);
                }
            }

            parseFitFile(fileBytes, mFileName);

            if (DeviceController.getInstance().getDelHistoryState() == 0) {
                DeviceController.getInstance().delFile(fileType, mFileName);
            } else {
                DeviceController.getInstance().markFile(fileType, mFileName);
            }
            EventBus.getDefault().post(new UpdateDeviceFileEvent());
        }
    }


    private void parseFitFile(byte[] finalFileBytes, String mFileName) {
        RxScheduler.doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                if (finalFileBytes != null) {
                    String mac = DeviceController.getInstance().getMac();
                    mac = mac.replaceAll(":", "");
                    String folder1 = FileUtil.getExternalFilesDir() + File.separator +
                            UserInfoHelper.getInstance().getUserId() + File.separator +
                            "fit_device" + File.separator + mac;
                    String path1 = folder1 + File.separator + mFileName;
                    if (!isPathInFolder(folder1, path1)) {
                        logMsg("文件名无效");
                        return;
                    }
                    FileUtil.createFolder(path1);
                    AppUtils.saveBytesToFile(path1, finalFileBytes);
                    if (DeviceController.getInstance().isL1Device()) {
                        WorkUtils.fitDecode(mFileName, path1, 1, DeviceController.getInstance().getProductNo(), 1, UserInfoHelper.getInstance().getUserId());
                    } else
                        WorkUtils.fitDecode(mFileName, path1, 4, DeviceController.getInstance().getProductNo(), 1, UserInfoHelper.getInstance().getUserId());
                }
            }

            @Override
            public void doOnUIThread(Void aVoid) {
            }
        });
    }

    public void reSetState() {
        index = 0;
        receiveData.clear();
        curState = state_get_head;
    }

    private void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }

    private static boolean isPathInFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    public void reUploadFile() {
        if (deviceFileEntity != null)
            deviceFileEntity.setState(0);
        getDeviceFile();
    }

    public void reSendFitSummary() {
        if (deviceFileEntity != null) {
            DeviceController.getInstance().sendFileSummary(deviceFileEntity.getType()
                    , deviceFileEntity.getName(), 0);
        }
    }

    public void reGetFileList() {
        DeviceController.getInstance().queryAllFile(fileTypeFileList, startIndexFileList + 1);
    }

    public void getFileInfo() {
        deviceViewModel.fitFileUpLoadList.clear();
        deviceViewModel.allFitFileList.clear();
        deviceViewModel.allGPXFileList.clear();
        startIndexFileList = -1;
        DeviceController.getInstance().queryAllFile(1, 0);
    }

    public void setDeviceFileState() {
        if (deviceFileEntity != null)
            deviceFileEntity.setState(0);
    }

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
        startIndex = 0;
        startMulIndex = 0;
        startIndexFileList = -1;
        deviceViewModel.isSendFile = false;
        startSize = -1;
        mFileName = null;
    }
}
