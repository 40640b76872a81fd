/*
 * Builds a command with the codes 0x09 and 0x0A whose content is one byte from the constructor's
 * type; the cast keeps only the low 8 bits, so 256 becomes 0.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.ArrayList;
import java.util.List;

public class SetEBikeLanguageCmd extends BaseA001ExCommand {

    private final int type;

    public SetEBikeLanguageCmd(int type){
        super(0x09, 0x0A);
        this.type = type;
    }
    @Override
    protected List<Byte> getContent() {
        List<Byte> content = new ArrayList<>();
        content.add((byte) type);
        return content;
    }
}
