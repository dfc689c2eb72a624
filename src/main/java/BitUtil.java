public final class BitUtil
{
    /**
     * Checks whether the bit at {@code index} in {@code bitfield} is set.
     * The bitfield starts at offset 4 within the array.
     */
    public static boolean isBitSet(byte[] bitfield, int index)
    {
        // Bits are numbered from the least significant end of each byte.
        return (bitfield[4 + (index / 8)]
                & (1 << (index % 8))) != 0;
    }

    /** Reads the big-endian 16-bit value at offset 2. */
    public static int readLength(byte[] bitfield)
    {
        int pad = 0;
        // The short cast and the mask cancel out, so the value lies in 0 to 65535.
        return (((short)
                 (((bitfield[2] << 8) & 65280)
           | (bitfield[3] & 255)))
                & 65535);
    }
}
