/*
 * Stand-in for the native half of com.lanrotro.appfront.layer.displaylist.DisplayListSwapChainNative (the
 * renderer library libmain). A Robolectric shadow: no pixels are drawn. Handles are counters; the display time is
 * the main looper's clock; while the Java side asks for display notifications, a display-link tick is queued
 * every frame; an animation counts as finished once the display time passes its end; the last display list that
 * was committed is kept for the host to read.
 */
package renderer;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Shadow state lives in static fields, and reset() clears them along with the context shadow's
 * upcall queue, so each test starts with no ticks pending. setUsesDisplayNotification starts a
 * tick on the main looper that reposts itself every 16 ms (1000/60 truncated) and queues upcall 1
 * until notifications are turned off. allocateAnimation records an end of start + total / rate,
 * with a zero rate counted as 1: start 2.0, total 3.0 and rate 0.5 give 8.0. isAnimationFinished
 * compares that end with uptime in seconds, so unknown or freed handles never finish.
 */
@Implements(className = "com.lanrotro.appfront.layer.displaylist.DisplayListSwapChainNative", isInAndroidSdk = false)
public class ShadowDisplayListSwapChainNative {

    static final double FRAME_DURATION = 1.0 / 60.0;

    /** End time (display time, in seconds) of each animation handle. */
    private static final Map<Long, Double> animationEnds = new HashMap<>();
    private static boolean ticking;
    private static Handler handler;
    /** The number of display lists committed so far, and the index count of the last one. */
    public static int committedFrames;
    public static int lastIndexCount;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ticking) {
                ShadowDisplayListContextNative.queueUpcall(1);
                handler.postDelayed(this, (long) (FRAME_DURATION * 1000));
            }
        }
    };

    @Resetter
    public static void reset() {
        animationEnds.clear();
        ticking = false;
        handler = null;
        committedFrames = 0;
        lastIndexCount = 0;
        ShadowDisplayListContextNative.reset();
    }

    static double now() {
        return SystemClock.uptimeMillis() / 1000.0;
    }

    @Implementation
    protected static long createSwapChain(long nativeContext) {
        return ShadowAndroidRenderContext.handles.incrementAndGet();
    }

    @Implementation
    protected static void disposeSwapChain(long nativeSwapChain) {
    }

    @Implementation
    protected static void commitDisplayList(long nativeSwapChain, int[] indices, int numIndices, float[] vertices,
            int vOffset, int numVertices, float[] colors, int numColors, short[] tags, int numTags, int indexCount,
            int numDrawCommands, int stateParameter, int flags) {
        committedFrames++;
        lastIndexCount = numIndices;
    }

    @Implementation
    protected static void didHide(long nativeSwapChain, boolean hidden) {
    }

    @Implementation
    protected static void redraw(long nativeSwapChain) {
    }

    @Implementation
    protected static void detach(long nativeSwapChain) {
    }

    @Implementation
    protected static void attachWithObject(long nativeSwapChain, Object surface) {
    }

    @Implementation
    protected static double getFrameDuration(long nativeSwapChain) {
        return FRAME_DURATION;
    }

    @Implementation
    protected static void setLaunchImage(long nativeSwapChain, Object image) {
    }

    @Implementation
    protected static void didResize(long nativeSwapChain, float scale, int width, int height, int appearance) {
    }

    @Implementation
    protected static void commitSetupList(long nativeSwapChain, int[] indices, int numIndices) {
    }

    @Implementation
    protected static double getDisplayTime(long nativeSwapChain) {
        return now();
    }

    @Implementation
    protected static void setUsesDisplayNotification(long nativeSwapChain, boolean handleDisplay) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (handleDisplay && !ticking) {
            ticking = true;
            handler.postDelayed(tick, (long) (FRAME_DURATION * 1000));
        } else if (!handleDisplay) {
            ticking = false;
            handler.removeCallbacks(tick);
        }
    }

    /**
     * The Java side passes the animation's start time, rate and total duration in the first, second and fourth
     * places.
     */
    @Implementation
    protected static long allocateAnimation(long nativeSwapChain, double startTime, float rate,
            double segmentDuration, double totalDuration, double cycles, int snapAlignment, int shaderCount,
            int frameCount, int frameDataSizeInBytes, float[] frameData, int uniformCount, int[] elements,
            int[] positions) {
        long handle = ShadowAndroidRenderContext.handles.incrementAndGet();
        animationEnds.put(handle, startTime + totalDuration / (rate == 0 ? 1 : rate));
        return handle;
    }

    @Implementation
    protected static void commitAnimations(long nativeSwapChain, long[] elements, int numElements) {
    }

    @Implementation
    protected static boolean isAnimationFinished(long nativeSwapChain, long handle) {
        Double end = animationEnds.get(handle);
        return end != null && now() >= end;
    }

    @Implementation
    protected static void freeAnimation(long nativeSwapChain, long handle) {
        animationEnds.remove(handle);
    }

    @Implementation
    protected static long allocateAnimationCapture(long nativeSwapChain) {
        return ShadowAndroidRenderContext.handles.incrementAndGet();
    }

    @Implementation
    protected static void freeAnimationCapture(long nativeSwapChain, long handle) {
    }

    @Implementation
    protected static long allocateScroll(long nativeSwapChain) {
        return ShadowAndroidRenderContext.handles.incrementAndGet();
    }

    @Implementation
    protected static void freeScroll(long nativeSwapChain, long handle) {
    }

    @Implementation
    protected static void commitScrolls(long nativeSwapChain, long[] elements, int numScrolls) {
    }

    @Implementation
    protected static void proxyScrollEvent(long nativeSwapChain, long scroll, int sequence, int type, float x,
            float y, double duration, boolean valid) {
    }

    @Implementation
    protected static float getScrollOriginX(long nativeSwapChain, long scroll) {
        return 0;
    }

    @Implementation
    protected static float getScrollOriginY(long nativeSwapChain, long scroll) {
        return 0;
    }

    @Implementation
    protected static boolean isScrollStretched(long nativeSwapChain, long scroll) {
        return false;
    }

    @Implementation
    protected static void retargetScrollDeceleration(long nativeSwapChain, long scroll, float x, float startTime,
            int direction) {
    }
}
