/*
 * Stand-in for the native half of com.lanrotro.appfront.layer.AndroidRenderContext (the renderer library
 * libmain, which is not in the repo). A Robolectric shadow: handles are counters, and the key and pointer reads
 * return the events that the host queued with queueKey / queuePointer, else false.
 */
package renderer;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicLong;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.lanrotro.appfront.layer.AndroidRenderContext", isInAndroidSdk = false)
public class ShadowAndroidRenderContext {

    /** Pointer event types as the render context reads them. */
    public static final int POINTER_START = 1;
    public static final int POINTER_MOVE = 2;
    public static final int POINTER_END = 3;
    public static final int POINTER_CANCEL = 4;

    static final AtomicLong handles = new AtomicLong();
    private static final ArrayDeque<int[]> keys = new ArrayDeque<>();
    private static final ArrayDeque<int[]> pointers = new ArrayDeque<>();

    @Resetter
    public static void reset() {
        synchronized (keys) {
            keys.clear();
        }
        synchronized (pointers) {
            pointers.clear();
        }
    }

    /**
     * Queues one touch event at (x, y) in points and asks the render context to read it.
     */
    public static void queuePointer(int type, float x, float y, int pointerId) {
        long now = SystemClock.uptimeMillis() * 1000000L;
        int[] event = new int[15];
        event[2] = type;
        event[4] = Float.floatToIntBits(x);
        event[5] = Float.floatToIntBits(y);
        event[7] = (int) (now >>> 32);
        event[8] = (int) now;
        event[9] = pointerId;
        event[10] = Float.floatToIntBits(1f);
        event[11] = Float.floatToIntBits(1f);
        event[12] = Float.floatToIntBits(1f);
        event[13] = 1;
        event[14] = 1;
        synchronized (pointers) {
            pointers.add(event);
        }
        ShadowDisplayListContextNative.queueUpcall(3);
    }

    /**
     * Queues one Android key event (action and key code as in android.view.KeyEvent) and asks the render
     * context to read it.
     */
    public static void queueKey(int action, int keyCode, int metaState) {
        long now = SystemClock.uptimeMillis() * 1000000L;
        int[] event = new int[12];
        event[1] = android.view.InputDevice.SOURCE_KEYBOARD;
        event[2] = action;
        event[4] = keyCode;
        event[6] = metaState;
        event[8] = (int) (now >>> 32);
        event[9] = (int) now;
        event[10] = event[8];
        event[11] = event[9];
        synchronized (keys) {
            keys.add(event);
        }
        ShadowDisplayListContextNative.queueUpcall(2);
    }

    @Implementation
    protected static long alloc() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static void free(long ptr) {
    }

    @Implementation
    protected static long getContext(long ptr) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static void setSwapChain(long ptr, long chain) {
    }

    @Implementation
    protected static boolean readKeyEvent(long ptr, int[] state) {
        return take(keys, state);
    }

    @Implementation
    protected static boolean readPointerEvent(long ptr, int[] state) {
        return take(pointers, state);
    }

    private static boolean take(ArrayDeque<int[]> queue, int[] state) {
        int[] event;
        synchronized (queue) {
            event = queue.poll();
        }
        if (event == null) {
            return false;
        }
        System.arraycopy(event, 0, state, 0, Math.min(event.length, state.length));
        return true;
    }
}
