/*
 * Supplies the standard CRC-32 parameter set as a shared constant for CrcCalculator.
 */
package com.belrerio.mema.crc;

public class Crc32 {
    /** The standard CRC-32 (poly 0x04C11DB7 reflected, init and final xor 0xFFFFFFFF). */
    public static final CrcCalculator.Params Crc32 =
            new CrcCalculator.Params(32, 0x04C11DB7L, 0xFFFFFFFFL, true, true, 0xFFFFFFFFL);
}
