/*
 * Defines a command built with the codes 0x08 and 0x07 whose getContent returns null rather than a
 * byte list.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA001ExCommand;

import java.util.List;

public class QueryEBikeLanguageCmd extends BaseA001ExCommand {

    public QueryEBikeLanguageCmd(){
        super(0x08, 0x07);
    }
    @Override
    protected List<Byte> getContent() {
        return null;
    }
}
