/*
 * Wraps one byte array; the getter returns the stored array itself, not a copy.
 */
package com.belrerio.mema.ble.bean;

public class CommandEntity {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
