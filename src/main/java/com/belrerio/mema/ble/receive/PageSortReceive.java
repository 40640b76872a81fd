/*
 * Rebuilds the view model's page order list from one packet, with one entry per byte after index
 * 3. Each entry holds a show flag and a page number from that byte plus the total page count from
 * byte 3. Afterwards it asks the device for every page's settings.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.bean.PageSortInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.utils.AppUtils;

public class PageSortReceive extends BaseA002ExReceive {


    public PageSortReceive() {
        super(0x04, 1);
    }


    @Override
    public void parsePacket(byte[] value) {
        int totalPage = value[3] & 0xFF;
        logMsg("PageSortReceive totalPage==" + totalPage);
        // Clearing first makes the list reflect only this packet, and a packet with nothing after
        // byte 3 leaves it empty.
        getDeviceViewModel().pageSortInfoList.clear();
        for (int i = 4; i < value.length; i++) {
            PageSortInfo pageSortInfo = new PageSortInfo();
            // Both values come from AppUtils.getBits on the raw byte, the flag with arguments 6,2
            // and the page number with 0,5.
            int showFlag = AppUtils.getBits(value[i], 6, 2);
            int pageNum = AppUtils.getBits(value[i], 0, 5);
            logMsg("PageSortReceive showFlag==" + showFlag + ",pageNum==" + pageNum);
            pageSortInfo.setPageNum(pageNum);
            pageSortInfo.setShowFlag(showFlag);
            pageSortInfo.setTotalPage(totalPage);
            getDeviceViewModel().pageSortInfoList.add(pageSortInfo);
        }
        BleClient.queryAllPageSetting();
    }


}
