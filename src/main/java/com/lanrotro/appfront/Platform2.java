package com.lanrotro.appfront;

public class Platform2 {

    private static Runnable callback;

    public static Runnable getCallback() {
        return callback;
    }

    public static void setCallback(Runnable callback) {
        Platform2.callback = callback;
    }

    /**
     * Returns a value with arbitrary offset, but monotonically increasing at
     * the same rate as clock time.
     *
     * @return seconds with nanosecond precision
     */
    public static double nowSeconds() {
        // nanoTime has an arbitrary origin, so only differences are meaningful. 1,500,000,000 ns
        // becomes 1.5 seconds.
        return System.nanoTime() * 1.0e-9;
    }

    /**
     * Returns the bit representation of this float.
     */
    public static int floatBits(float f) {
        // floatToIntBits folds every NaN into one bit pattern, so all NaNs hash alike. 0.0f and
        // -0.0f are equal under FloatUtils.floatsEqual, so they hash alike too.
        return f == 0f ? 0 : Float.floatToIntBits(f);
    }

}
