/*
 * Fixed-point arithmetic with 16 fractional bits, plus an integer square root. Each constant is a
 * whole number shifted left by shift, so ONE is 65536 and TEN is 655360. multiplyFixed and
 * divideFixed work in long so the intermediate product or shifted numerator keeps its high bits,
 * then narrow the result to int.
 */
package unnamed;

public final class FixedMath {
    /**
     * shift is not final, but the constants are computed once at class load with 16. Changing
     * shift later alters divideFixed and multiplyFixed but not the constants.
     */
    public static int shift = 16;
    public static final int ZERO = 0 << shift;
    public static final int ONE = 1 << shift;
    public static final int TWO = 2 << shift;
    public static final int THREE = 3 << shift;
    public static final int FOUR = 4 << shift;
    public static final int FIVE = 5 << shift;
    public static final int TEN = 10 << shift;
    public static final int TWELVE = 12 << shift;
    public static final int NINETY = 90 << shift;
    public static final int ONE_EIGHTY = 180 << shift;
    public static final int TWO_SEVENTY = 270 << shift;
    public static final int THREE_HUNDRED = 300 << shift;
    public static final int THREE_SIXTY = 360 << shift;
    public static final int FOUR_HUNDRED = 400 << shift;
    public static final int SIX_HUNDRED = 600 << shift;
    public static final int THOUSAND = 1000 << shift;
    public static final int EIGHTEEN_HUNDRED = 1800 << shift;
    public static final int TWO_THOUSAND = 2000 << shift;

    /**
     * Example: divideFixed(3<<16, 2<<16) = (196608<<16)/131072 = 98304, which is 1.5. The quotient
     * truncates toward zero, and a zero denominator throws ArithmeticException.
     */
    public static int divideFixed(long numerator, long denominator) { return (int)((numerator << shift) / denominator); }

    /**
     * Example: multiplyFixed(98304, 131072) = 12884901888 >> 16 = 196608, so 1.5 times 2 gives
     * 3.0. The arithmetic shift rounds negative products toward negative infinity.
     */
    public static int multiplyFixed(long left, long right) { return (int)(left * right >> shift); }

    // bit-by-bit integer square root
    public static int sqrt(long value) {
        // root holds the result bits found so far, kept one position to the left, which is why the
        // final line shifts right by one. For a 16.16 value v, passing (long)v << 16 gives the
        // 16.16 root.
        long root = 0L;
        long trial;
        // Each block tests one result bit, from bit 30 down. trial is (root + bit) shifted by that
        // bit's position; if the remainder covers it, it is subtracted and the bit is set. Because
        // of precedence, the addition happens before the shift.
        if (value >= (trial = root + 1073741824L << 30)) {
            value -= trial;
            root |= 2147483648L;
        }

        if (value >= (trial = root + 536870912L << 29)) {
            value -= trial;
            root |= 1073741824L;
        }

        if (value >= (trial = root + 268435456L << 28)) {
            value -= trial;
            root |= 536870912L;
        }

        if (value >= (trial = root + 134217728L << 27)) {
            value -= trial;
            root |= 268435456L;
        }

        if (value >= (trial = root + 67108864L << 26)) {
            value -= trial;
            root |= 134217728L;
        }

        if (value >= (trial = root + 33554432L << 25)) {
            value -= trial;
            root |= 67108864L;
        }

        if (value >= (trial = root + 16777216L << 24)) {
            value -= trial;
            root |= 33554432L;
        }

        if (value >= (trial = root + 8388608L << 23)) {
            value -= trial;
            root |= 16777216L;
        }

        if (value >= (trial = root + 4194304L << 22)) {
            value -= trial;
            root |= 8388608L;
        }

        if (value >= (trial = root + 2097152L << 21)) {
            value -= trial;
            root |= 4194304L;
        }

        if (value >= (trial = root + 1048576L << 20)) {
            value -= trial;
            root |= 2097152L;
        }

        if (value >= (trial = root + 524288L << 19)) {
            value -= trial;
            root |= 1048576L;
        }

        if (value >= (trial = root + 262144L << 18)) {
            value -= trial;
            root |= 524288L;
        }

        if (value >= (trial = root + 131072L << 17)) {
            value -= trial;
            root |= 262144L;
        }

        if (value >= (trial = root + 65536L << 16)) {
            value -= trial;
            root |= 131072L;
        }

        if (value >= (trial = root + 32768L << 15)) {
            value -= trial;
            root |= 65536L;
        }

        if (value >= (trial = root + 16384L << 14)) {
            value -= trial;
            root |= 32768L;
        }

        if (value >= (trial = root + 8192L << 13)) {
            value -= trial;
            root |= 16384L;
        }

        if (value >= (trial = root + 4096L << 12)) {
            value -= trial;
            root |= 8192L;
        }

        if (value >= (trial = root + 2048L << 11)) {
            value -= trial;
            root |= 4096L;
        }

        if (value >= (trial = root + 1024L << 10)) {
            value -= trial;
            root |= 2048L;
        }

        if (value >= (trial = root + 512L << 9)) {
            value -= trial;
            root |= 1024L;
        }

        if (value >= (trial = root + 256L << 8)) {
            value -= trial;
            root |= 512L;
        }

        if (value >= (trial = root + 128L << 7)) {
            value -= trial;
            root |= 256L;
        }

        if (value >= (trial = root + 64L << 6)) {
            value -= trial;
            root |= 128L;
        }

        if (value >= (trial = root + 32L << 5)) {
            value -= trial;
            root |= 64L;
        }

        if (value >= (trial = root + 16L << 4)) {
            value -= trial;
            root |= 32L;
        }

        if (value >= (trial = root + 8L << 3)) {
            value -= trial;
            root |= 16L;
        }

        if (value >= (trial = root + 4L << 2)) {
            value -= trial;
            root |= 8L;
        }

        if (value >= (trial = root + 2L << 1)) {
            value -= trial;
            root |= 4L;
        }

        // Last step, for result bit 0. Trace for 9: the bit-1 block takes 4 and leaves 5 with root
        // 4, then 5 >= 5 sets root to 6, and 6 >> 1 returns 3.
        if (value >= (trial = root + 1L)) root |= 2L;

        // The result is the floor root, so 10 also gives 3. For a negative value every test fails
        // and 0 is returned.
        return (int)(root >> 1);
    }
}
