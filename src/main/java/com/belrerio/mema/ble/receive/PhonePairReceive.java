/*
 * Reads a length-prefixed UTF-8 string that starts at byte 5, strips NUL characters and
 * surrounding whitespace, wraps it in a PhonePairSetting and logs it.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA006ExReceive;
import com.belrerio.mema.ble.bean.PhonePairSetting;

import java.nio.charset.StandardCharsets;

public class PhonePairReceive extends BaseA006ExReceive {


    public PhonePairReceive() {
        super(0x08, 3);
    }

    @Override
    public void parsePacket(byte[] value) {
        // The declared length is capped by the bytes actually present, so a short packet yields a
        // shorter or empty string instead of an out-of-range read.
        int len = Math.min(value[4] & 0xFF, Math.max(0, value.length - 5));
        String content = new String(value, 5, len, StandardCharsets.UTF_8).replace("\0", "").trim();
        PhonePairSetting phonePairSetting = new PhonePairSetting();
        phonePairSetting.setContent(content);
        logMsg(phonePairSetting.toString());
    }
}
