/*
 * Process-wide holder for one DeviceInfo. setInstance may be called only while none is held, and
 * getInstance throws UnsupportedOperationException until one is set. reset releases the current
 * instance so another can be registered.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DeviceRegistry {
    @Nullable
    private static DeviceInfo instance;

    public static void setInstance(@Nonnull DeviceInfo instance) {
        if (DeviceRegistry.instance != null) {
            throw new IllegalStateException();
        } else {
            DeviceRegistry.instance = instance;
        }
    }

    @Nonnull
    public static DeviceInfo getInstance() {
        DeviceInfo instance = DeviceRegistry.instance;
        if (instance == null) {
            throw new UnsupportedOperationException();
        } else {
            return instance;
        }
    }

    public static void reset() {
        if (instance != null) {
            instance.release();
            instance = null;
        }

    }
}
