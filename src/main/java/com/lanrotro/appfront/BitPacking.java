package com.lanrotro.appfront;

public class BitPacking {

    /**
     * Packs two ints into a long, the first one in the high 32 bits.
     */
    public static long packIntPair(int i0, int i1) {
        // Masking i1 stops a negative low int from sign-extending over the high word:
        // packIntPair(1, -1) = 0x00000001FFFFFFFF.
        return ((long) i0) << 32 | i1 & 0xffffffffL;
    }

    /**
     * Read once when the class is initialised; it reflects whether assertions are enabled for this
     * class.
     */
    public static final boolean	assertionsEnabled = BitPacking.class.desiredAssertionStatus();

}
