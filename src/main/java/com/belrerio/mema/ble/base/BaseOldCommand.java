/*
 * Base for commands that produce a CommandEntity instead of a byte list.
 */
package com.belrerio.mema.ble.base;

import com.belrerio.mema.ble.bean.CommandEntity;

/**
 * 旧协议数据
 */
public abstract class BaseOldCommand {
    protected int c_id;

    public BaseOldCommand(int c_id) {
        this.c_id = c_id;
    }

    public abstract CommandEntity makePduBits();
}
