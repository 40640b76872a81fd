/*
 * Parses a reply packet, built with codes 0x04 and 0x07, into the current language, a language
 * count and the supported-language list. It then writes the current language into the device setup
 * when one exists, hands the list to RxHelper and logs the parsed fields.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.network.RxHelper;

import java.util.ArrayList;
import java.util.List;

public class EBikeLanguageReceive extends BaseA002ExReceive {

    private int curLanguage;
    private int totalLanguage;
    private List<Integer> supportList;

    public EBikeLanguageReceive(){
        super(0x04, 0x07);
    }

    @Override
    public void parsePacket(byte[] data){
        // Five bytes are the minimum because the current language sits at index 3 and the count at
        // index 4; a shorter packet leaves all fields from the previous parse untouched.
        if (data == null || data.length < 5) {
            return;
        }
        curLanguage=(int)data[3]&0xff;
        totalLanguage =(int)data[4]&0xff;
        supportList = new ArrayList<>();
        // Reads up to totalLanguage bytes from index 5 but stops at the packet end, so a count of
        // 4 in a 7-byte packet yields only two entries.
        for(int i=5;i<5+totalLanguage && i<data.length;i++){
            byte languageByte = data[i];
            // Unlike the two header fields these bytes are not masked, so a byte of 0x80 is stored
            // as -128.
            supportList.add((int) languageByte);
        }
        if(DeviceController.getInstance().getmDeviceSetUp()!=null){
            DeviceController.getInstance().getmDeviceSetUp().setSelectLanguage(curLanguage);
        }
        RxHelper.getEBikeLanguage(supportList);
        DeviceController.getInstance().logMsg(toString());
    }

    @Override
    public String toString() {
        return "EBikeLanguageReceive{" +
                "curLanguage=" + curLanguage +
                ", totalLanguage=" + totalLanguage +
                ", supportList=" + supportList +
                '}';
    }
}
