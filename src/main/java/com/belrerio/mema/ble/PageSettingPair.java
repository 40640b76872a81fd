/*
 * Reassembles page-setting frames from a byte stream and builds an L2PageInfo for one sport mode
 * out of them. dealData runs a small state machine that collects a length byte, a command byte, a
 * sub-id byte and content, and hands each finished frame to pairCompleteData. Frames are expected
 * in order: a mode frame (sub-id 0 or 3) creates fresh containers, a sort frame (1 or 4) sets the
 * page count and order, and detail frames (2 or 5) fill pages until their number equals that
 * count, at which point the result is stored in the device view model's modePageMap under the
 * mode.
 */
package com.belrerio.mema.ble;

import android.util.SparseArray;

import com.belrerio.mema.bean.L2PageDetailInfo;
import com.belrerio.mema.bean.L2PageInfo;
import com.belrerio.mema.bean.L2PageSortInfo;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 仪表页面设置
 */
public class PageSettingPair {
    private static final int state_get_cmd = 3;
    private static final int state_get_len = 2;
    private static final int state_get_sid = 4;
    private static final int state_get_content = 5;
    /**
     * Parser state survives between dealData calls, so one frame may arrive split over several
     * packets.
     */
    private int curState = state_get_len;
    private int curMode;
    private final List<Byte> receiveData = new ArrayList<>();
    private int totalPage;
    private L2PageInfo l2PageInfo;
    private SparseArray<L2PageDetailInfo> l2PageDetailInfoSparseArray;
    /**
     * Value of the length byte, which counts the bytes after itself: command, sub-id and content.
     */
    private int flameLen;

    public void dealData(byte[] data) {
        for (byte datum : data) {
            switch (curState) {
                case state_get_len:
                    receiveData.clear();
                    receiveData.add(datum);
                    flameLen = datum & 0xFF;
                    curState = state_get_cmd;
                    break;
                case state_get_cmd:
                    receiveData.add(datum);
                    curState = state_get_sid;
                    break;
                case state_get_sid:
                    receiveData.add(datum);
                    curState = state_get_content;
                    break;
                case state_get_content:
                    receiveData.add(datum);
                    // A frame is complete when the buffer holds the length byte plus flameLen
                    // more; a length byte of 6 finishes after 7 bytes: length, command, sub-id and
                    // 4 content bytes. The content state always takes at least one byte before
                    // this check.
                    if (receiveData.size() == flameLen + 1) {
                        byte[] bytes = AppUtils.listTobyteArr(receiveData);
                        pairCompleteData(bytes);
                        receiveData.clear();
                        curState = state_get_len;
                    }
                    break;

            }
        }
    }

    private void pairCompleteData(byte[] bytes) {
        int cid = bytes[1] & 0xFF;
        int sid = bytes[2] & 0xFF;
        logMsg("cid==" + cid + ",sid==" + sid);
        // Frames whose command byte is not 0, 1 or 2 are dropped after logging.
        if(cid != 2 && cid != 0 && cid != 1){
            return;
        }
        switch (sid) {
            case 0x03:
            case 0x00:
                // A mode frame starts a new collection and discards any pages gathered for the
                // previous mode.
                l2PageDetailInfoSparseArray = new SparseArray<>();
                l2PageInfo = new L2PageInfo();
                curMode = bytes[3] & 0xFF;
                logMsg("curMode==" + curMode);
                l2PageInfo.setMode(curMode);
                break;
            case 0x04:
            case 0x01:
                List<L2PageSortInfo> sortInfoList = new ArrayList<>();
                int index = 3;
                totalPage = bytes[index] & 0xFF;
                logMsg("totalPage==" + totalPage);
                // Every byte after the page count becomes one sort entry, so the list length
                // follows the frame length, not totalPage.
                for (int i = 4; i < bytes.length; i++) {
                    L2PageSortInfo info = new L2PageSortInfo();
                    int showFlag = AppUtils.getBits(bytes[i], 6, 2);
                    int pageNum = AppUtils.getBits(bytes[i], 0, 5);
                    logMsg("showFlag==" + showFlag + ",pageNum==" + pageNum);
                    info.setPageNum(pageNum);
                    info.setShowFlag(showFlag);
                    info.setTotalPage(totalPage);
                    sortInfoList.add(info);
                }
                if(l2PageInfo != null){
                    l2PageInfo.setL2PageSortInfoList(sortInfoList);
                }
                break;
            case 0x05:
            case 0x02:
                index = 3;
                int pageNum = bytes[index] & 0xFF;
                logMsg("pageNum==" + pageNum);
                index++;
                int style = AppUtils.getBits(bytes[index], 4, 4);
                logMsg("style==" + style);
                int visibleItem = AppUtils.getBits(bytes[index], 0, 4);
                logMsg("itemNum==" + visibleItem);
                // Show items are all bytes from index 5 to the end; a 9-byte frame gives 4 items.
                int[] items = new int[bytes.length - 5];
                for (int i = 5; i < bytes.length; i++) {
                    items[i - 5] = bytes[i] & 0xFF;
                }
                logMsg("showItem==" + Arrays.toString(items));

                L2PageDetailInfo info = new L2PageDetailInfo();
                info.setSportMode(curMode);
                info.setPageNum(pageNum);
                info.setStyle(style);
                info.setVisibleItem(visibleItem);
                info.setShowItem(items);

                // Without an earlier mode frame there is no map, so this detail is discarded.
                if(l2PageDetailInfoSparseArray == null){
                    break;
                }
                // Keyed by page number, so a repeated page overwrites its entry and does not count
                // twice toward totalPage.
                l2PageDetailInfoSparseArray.put(pageNum,info);
                if(l2PageDetailInfoSparseArray.size() != totalPage){
                    // Not every page has arrived yet; wait for more detail frames.
                    return;
                }
                if (l2PageInfo != null) {
                    l2PageInfo.setL2PageDetailInfoSparseArray(l2PageDetailInfoSparseArray);
                    ViewModelHelper.getInstance().getDeviceViewModel().modePageMap.put(curMode, l2PageInfo);
                }
                break;
        }
    }

    private void logMsg(String msg){
        DeviceController.getInstance().logMsg(msg);
    }

}
