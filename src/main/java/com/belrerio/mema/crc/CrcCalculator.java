/*
 * Computes CRCs from a Params set in two stages. First, the constructor fills a 256-entry table
 * holding the register value for each input byte. Then Calc folds data through that table one byte
 * at a time. When refIn is set, the table entries and the starting value pass through
 * CrcHelper.ReverseBits and bytes enter at the low end with right shifts; otherwise the register
 * shifts left and is masked to the width. An instance keeps only its params and table, so it can
 * serve any number of Calc calls.
 */
package com.belrerio.mema.crc;

/**
 * Table-driven CRC for any variant described by {@link Params} (width 8 to 32 bits).
 */
public class CrcCalculator {

    /** One CRC variant: width, polynomial, initial value, bit reflection and final xor. */
    public static final class Params {
        final int hashSize;
        final long poly;
        final long init;
        final boolean refIn;
        final boolean refOut;
        final long xorOut;

        public Params(int hashSize, long poly, long init, boolean refIn, boolean refOut, long xorOut) {
            this.hashSize = hashSize;
            this.poly = poly;
            this.init = init;
            this.refIn = refIn;
            this.refOut = refOut;
            this.xorOut = xorOut;
        }
    }

    private final Params params;
    private final long mask;
    private final long[] table = new long[256];

    public CrcCalculator(Params params) {
        this.params = params;
        // For width 16 the mask is 0xFFFF and top is 0x8000, the bit tested before each left
        // shift.
        mask = (1L << params.hashSize) - 1;
        long top = 1L << (params.hashSize - 1);
        for (int i = 0; i < 256; i++) {
            long r = params.refIn ? CrcHelper.ReverseBits(i, 8) : i;
            r <<= params.hashSize - 8;
            for (int bit = 0; bit < 8; bit++) {
                r = (r & top) != 0 ? (r << 1) ^ params.poly : r << 1;
            }
            if (params.refIn) {
                r = CrcHelper.ReverseBits(r, params.hashSize);
            }
            table[i] = r & mask;
        }
    }

    /**
     * CRC of length bytes of data starting at offset.
     */
    public long Calc(byte[] data, int offset, int length) {
        Params p = params;
        // The starting value must match the table's orientation, so with refIn it goes through
        // ReverseBits.
        long crc = p.refIn ? CrcHelper.ReverseBits(p.init, p.hashSize) : p.init;
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xff;
            if (p.refIn) {
                crc = (crc >>> 8) ^ table[(int) ((crc ^ b) & 0xff)];
            } else {
                crc = ((crc << 8) ^ table[(int) (((crc >>> (p.hashSize - 8)) ^ b) & 0xff)]) & mask;
            }
        }
        // The register already holds the refIn orientation, so it is reversed again only when
        // refIn and refOut differ.
        if (p.refIn != p.refOut) {
            crc = CrcHelper.ReverseBits(crc, p.hashSize);
        }
        return (crc ^ p.xorOut) & mask;
    }
}
