package com.lanrotro.appfront;

/**
 * Float utility methods.
 */
public class FloatUtils {

    /**
     * Compare two floats.
     * <p/>
     * Using == will get you a problem if a float is NaN,
     * as NaN == NaN is false. Here two NaNs compare equal.
     *
     * @return whether the floats are equal
     */
    public static boolean floatsEqual(float a, float b) {
        // a != a is true only for NaN. 0.0f and -0.0f compare equal here.
        return (a != a) ?
                (b != b) :
                (a == b);
    }

}
