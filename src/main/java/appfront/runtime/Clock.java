/*
 * Static, non-instantiable access to the current time in seconds from Platform2.
 */
package appfront.runtime;

import com.lanrotro.appfront.Platform2;

public class Clock {
    public static final double time() {
        return Platform2.nowSeconds();
    }

    private Clock() {
    }
}
