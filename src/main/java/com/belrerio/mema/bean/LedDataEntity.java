/*
 * Holds one byte array; the setter stores, and the getter returns, the same uncopied reference.
 */
package com.belrerio.mema.bean;

public class LedDataEntity {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
