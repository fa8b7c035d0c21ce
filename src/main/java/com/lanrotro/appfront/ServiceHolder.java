/*
 * Static slot for at most one RequestFactory. install throws IllegalStateException when a factory
 * is already set, and get throws when none is set. uninstall calls shutdown and then clears the
 * slot, so a new factory can be installed afterwards; uninstall with nothing installed does
 * nothing.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ServiceHolder {
    @Nullable private static RequestFactory instance;

    public static void install(@Nonnull RequestFactory instance) {
        if (ServiceHolder.instance != null) throw new IllegalStateException();
        ServiceHolder.instance = instance;
    }

    public static boolean isInstalled() {
        return instance != null;
    }

    public static RequestFactory get() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    public static void uninstall() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
