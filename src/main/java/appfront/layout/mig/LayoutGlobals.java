package appfront.layout.mig;

import net.miginfocom.layout.LayoutUtil;

import javax.annotation.Nullable;

/**
 * Settings shared by every MigLayout, kept by the MiG layout core.
 */
final class LayoutGlobals {

    private LayoutGlobals() {
    }

    static int getDebugMillis() {
        return LayoutUtil.getGlobalDebugMillis();
    }

    static void setDebugMillis(int millis) {
        LayoutUtil.setGlobalDebugMillis(millis);
    }

    static String getVersion() {
        return LayoutUtil.getVersion();
    }

    /**
     * Returns one of the minimum, preferred and maximum sizes (index 0, 1, 2) that a layout engine
     * computed. Missing sizes give 0, or the largest size for the maximum.
     */
    static float resolveSize(@Nullable int[] sizes, int type) {
        return LayoutUtil.getSizeSafe(sizes, type);
    }
}
