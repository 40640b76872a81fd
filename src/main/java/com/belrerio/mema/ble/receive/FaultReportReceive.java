/*
 * Reads the fault count, serial length and one serial byte from a fault-report packet, and posts
 * that byte as text through a FaultReportEvent.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA008ExReceive;
import com.belrerio.mema.eventbus.FaultReportEvent;

import org.greenrobot.eventbus.EventBus;

public class FaultReportReceive extends BaseA008ExReceive {
    public FaultReportReceive() {
        super(0x02, 0x01);
    }

    @Override
    public void parsePacket(byte[] bytes) {
        int faultCount  = bytes[3] & 0xff;
        int serialLength = bytes[4] & 0xff;
        // Only byte 5 is read, whatever serialLength says, so the event always carries a single
        // value; 0x1A is posted as "26".
        int serial = bytes[5] & 0xff;
        logMsg("faultCount=="+faultCount+"，serialLen=="+serialLength+",serialContent=="+serial);
        FaultReportEvent event = new FaultReportEvent();
        event.setContent(String.valueOf(serial));
        EventBus.getDefault().post(event);
    }
}
