/*
 * Reverses the order of the lowest consChunkSize bits of data, dropping any bits above them.
 */
package com.belrerio.mema.crc;

public class CrcHelper {
    /**
     * Bits are read from the bottom of data and placed from the top down, so 0b0011 over 4 bits
     * gives 0b1100.
     */
    static long ReverseBits(long data, int consChunkSize) {
        long lReturn = 0;
        for (int i = consChunkSize - 1; i >= 0; i--) {
            lReturn = lReturn | ((data & 0x01) << i);
            data >>= 1;
        }
        return lReturn;
    }
}
