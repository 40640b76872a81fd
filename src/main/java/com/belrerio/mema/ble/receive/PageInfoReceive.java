/*
 * Parses one page's layout (page number, editable flag, style and the trailing item ids), caches
 * it in the view model map the first time that page number appears and broadcasts it on EventBus.
 * Each packet restarts a 200 ms timer, and once no further page packet arrives within that window
 * the timer clears the page task. It then announces that all pages are loaded and requests the
 * common file list.
 */
package com.belrerio.mema.ble.receive;

import android.os.Handler;

import com.belrerio.mema.bean.PageDetailInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.eventbus.LoadAllPageEvent;

import org.greenrobot.eventbus.EventBus;

public class PageInfoReceive extends BaseA002ExReceive {

    /**
     * A single Handler, bound to the Looper of the thread that builds this object, is reused so
     * that each packet can cancel the previous timer.
     */
    private Handler handler = new Handler();

    public PageInfoReceive() {
        super(0x04, 3);
    }

    @Override
    public void parsePacket(byte[] value) {
        int pageNum = value[4] & 0xFF;
        // The top bit of byte 5 is the edit flag and its low seven bits are the style, so 0x83
        // gives editable 1 and style 3.
        int isCanEdit = (value[5] >> 7) & 0x01;
        int style = value[5] & 0x7F;

        // Every byte after index 5 is an item id, so a 6-byte packet gives an empty array.
        int[] showItem = new int[value.length - 6];
        for (int i = 6; i < value.length; i++) {
            showItem[i - 6] = value[i] & 0xFF;
        }

        PageDetailInfo pageDetailInfo = new PageDetailInfo();
        pageDetailInfo.setPageNum(pageNum);
        pageDetailInfo.setIsCanEdit(isCanEdit);
        pageDetailInfo.setStyle(style);
        pageDetailInfo.setShowItem(showItem);
        // An existing entry is kept, so a later packet for the same page number does not replace
        // the cached info.
        if (getDeviceViewModel().pageDetailInfoMap.get(pageNum, null) == null) {
            getDeviceViewModel().pageDetailInfoMap.put(pageNum, pageDetailInfo);
        }
        EventBus.getDefault().post(pageDetailInfo);

        logMsg(pageDetailInfo.toString());

        // Cancelling the pending run means the finish step fires only 200 ms after the last page
        // packet.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceController.getInstance().removePageTask();
                EventBus.getDefault().post(new LoadAllPageEvent());
                DeviceController.getInstance().getCommFileList();
            }
        }, 200);
    }
}
