package unnamed;

/**
 * Fixed-point maths with 8 fraction bits (ONE = 256). Few fraction bits keep toFixed of a squared map
 * distance (Motion.distance) inside an int up to about 2900 px; products and quotients go through long.
 * Conversions back to int round toward zero, so negative steps mirror positive ones.
 */
public final class MathUtil {
    public static final int SHIFT = 8;
    public static final int ONE = 1 << SHIFT;
    /** PI in fixed point (804 = 3.1406). */
    public static final int PI = (int) (Math.PI * ONE + 0.5);

    private MathUtil() {
    }

    public static int toFixed(int n) {
        return n << SHIFT;
    }

    public static int toInt(int f) {
        // Division rather than a shift, so -384 (-1.5) gives -1, not -2.
        return f / ONE;
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> SHIFT);
    }

    /**
     * A zero divisor gives 0 (drawScorePanel reaches it with a maximum of 0 and a nonzero value).
     */
    public static int divide(int a, int b) {
        // Shifting the dividend first keeps 8 fraction bits: divide(256, 512) = 65536 / 512 = 128,
        // which is 0.5.
        return b == 0 ? 0 : (int) (((long) a << SHIFT) / b);
    }

    /** Square root of a fixed-point value; a negative value gives 0. */
    public static int sqrt(int f) {
        // Scaling by ONE under the root keeps the result in fixed point: 1024 (4.0) gives
        // sqrt(262144) = 512 (2.0).
        return f <= 0 ? 0 : (int) Math.sqrt((double) f * ONE);
    }

    /** Sine of an angle in fixed-point radians. */
    public static int sin(int f) {
        return (int) Math.floor(Math.sin((double) f / ONE) * ONE + 0.5);
    }

    /** Cosine of an angle in fixed-point radians. */
    public static int cos(int f) {
        return (int) Math.floor(Math.cos((double) f / ONE) * ONE + 0.5);
    }
}
