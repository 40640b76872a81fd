/*
 * Exposes the CRC-16/ARC parameters as a constant for CrcCalculator to build its table from.
 */
package com.belrerio.mema.crc;

public class Crc16 {
    /** CRC-16/ARC (poly 0x8005 reflected, init 0), the CRC of the FIT file format. */
    public static final CrcCalculator.Params Crc16Arc =
            new CrcCalculator.Params(16, 0x8005, 0x0, true, true, 0x0);
}
