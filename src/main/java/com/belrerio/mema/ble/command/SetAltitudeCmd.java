/*
 * Builds the old-style PDU that sets altitude: the fixed bytes 04 05 08, then the altitude as a
 * four-byte big-endian signed integer, wrapped in a CommandEntity.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseOldCommand;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SetAltitudeCmd extends BaseOldCommand {
    private final int altitude;

    public SetAltitudeCmd(int altitude){
        super(0x04);
        this.altitude=altitude;
    }

    @Override
    public CommandEntity makePduBits() {
        List<Byte> datas = new ArrayList<>();
        datas.add((byte) 0x04);
        datas.add((byte) 0x05);
        int alt32value = altitude;

        // The value is sent in two's complement, most significant byte first, so 1234 gives 00 00
        // 04 D2 and -10 gives FF FF FF F6.
        byte[] bt_t = {
                0x08,
                (byte)  ((alt32value >> 24)& 0xFF) ,
                (byte) ((alt32value >> 16)& 0xFF) ,
                (byte) ((alt32value >> 8)& 0xFF) ,
                (byte) (alt32value& 0xFF)};

        for (byte b : bt_t) {
            datas.add(b);
        }
        CommandEntity commandEntity=new CommandEntity();
        commandEntity.setData(AppUtils.listTobyteArr(datas));
        return commandEntity;
    }
}
