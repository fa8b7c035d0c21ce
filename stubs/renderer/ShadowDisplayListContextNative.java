/*
 * Stand-in for the native half of com.lanrotro.appfront.layer.displaylist.DisplayListContextNative (the
 * renderer library libmain). A Robolectric shadow: it keeps the frame task that the Java side hands over and
 * posts it to the main looper once for each queued upcall (input read, display-link tick). The renderer is
 * synchronous: swap returns the generation it is given, there is no EGL context, render-thread work runs on the
 * main looper.
 */
package renderer;

import java.util.ArrayDeque;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.lanrotro.appfront.layer.displaylist.DisplayListContextNative", isInAndroidSdk = false)
public class ShadowDisplayListContextNative {

    /** Command bits of a display-link tick: update scroll nodes, check changes, update finished items. */
    static final int TICK_BITS = 4 | 1 | 2;

    private static final ArrayDeque<Integer> upcalls = new ArrayDeque<>();
    private static Runnable updateTask;
    private static Handler handler;

    @Resetter
    public static void reset() {
        synchronized (upcalls) {
            upcalls.clear();
        }
        updateTask = null;
        handler = null;
    }

    /** Queues an upcall (1 command bits, 2 key, 3 pointer, 4 scroll) and posts the frame task for it. */
    static void queueUpcall(int code) {
        synchronized (upcalls) {
            upcalls.add(code);
        }
        post(updateTask);
    }

    private static void post(Runnable r) {
        if (r == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    @Implementation
    protected static long getEGLContext(long nativeContext) {
        return 0;
    }

    @Implementation
    protected static void willLoadImage(long nativeContext) {
    }

    @Implementation
    protected static void didLoadImage(long nativeContext) {
    }

    @Implementation
    protected static void initialize(long nativeContext, Runnable task, int renderingHint) {
        updateTask = task;
        handler = new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected static void sendToRenderThread(long nativeContext, Runnable r) {
        post(r);
    }

    @Implementation
    protected static void postToRenderThread(long nativeContext, Runnable r) {
        post(r);
    }

    @Implementation
    protected static int swap(long nativeContext, int generation) {
        return generation;
    }

    @Implementation
    protected static boolean readUpcallEvent(long nativeContext, long[] upcall) {
        Integer code;
        synchronized (upcalls) {
            code = upcalls.poll();
        }
        if (code == null) {
            return false;
        }
        upcall[0] = code;
        upcall[1] = 0;
        upcall[2] = 0;
        return true;
    }

    @Implementation
    protected static int readUpcallCommandBits(long nativeContext) {
        return TICK_BITS;
    }

    @Implementation
    protected static boolean supportsEGLExternalImage(long nativeContext) {
        return false;
    }

    @Implementation
    protected static boolean readScrollEvent(long nativeContext, int[] scrollBuffer) {
        return false;
    }

    @Implementation
    protected static void disposeContext(long nativeContext) {
    }
}
