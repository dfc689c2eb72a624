/**
 * Fixed-point arithmetic with 10 fractional bits (1024 is 1.0) and a 48-bit linear congruential
 * generator whose static rngState is shared by every caller of nextInt.
 */
public class FixedRandom extends MathTables {
    static long rngState;

    public static int mulFixed(int x, int y) {
        return (int)((long)x * (long)y >> 10);
    }

    public static int divFixed(int x, int y) {
        return (int)(((long)x << 10) / (long)y);
    }

    public static int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        if ((bound & -bound) == bound) {
            return (int)(((long)bound * (long)nextBits()) >> 31);
        }
        int bits, val;
        do {
            bits = nextBits();
            val = bits % bound;
        } while (bits - val + (bound - 1) < 0);
        return val;
    }

    private static int nextBits() {
        rngState = rngState * 25214903917L + 11L & 0xffffffffffffL;
        return (int)(rngState >>> 17);
    }
}
