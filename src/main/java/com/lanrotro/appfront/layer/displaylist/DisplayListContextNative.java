/*
 * Forwards the display-list manager's hooks to a native rendering context held as a pointer. Each
 * override passes checkNotDisposed() to a static native method, and checkNotDisposed throws once
 * dispose has zeroed the pointer. Upcall and scroll events are read through reused Java arrays and
 * passed to the inherited handlers.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.Executor;

import com.lanrotro.appfront.BitPacking;

import javax.annotation.Nonnull;

public class DisplayListContextNative extends DisplayListManager {
  private boolean borrowed;
  private long nativeContext;

  protected DisplayListContextNative(
      @Nonnull DisplayListLayer2 driver, int renderingHint, long nativeContext) {
    super(driver);
    this.nativeContext = nativeContext;
    // Marked borrowed, so dispose forgets the pointer without calling disposeContext.
    this.borrowed = true;
    // The native side gets the update task and rendering hint before any other call can reach it.
    initialize(checkNotDisposed(), getUpdateTask(), renderingHint);
  }

  @Override
  public void dispose() {
    super.dispose();
    if (!borrowed) {
      if (nativeContext != 0) {
        disposeContext(checkNotDisposed());
      }
    }
    // Zeroed even when borrowed, so every later call throws "disposed context"; super.dispose runs
    // first, while the pointer is still valid.
    nativeContext = 0;
  }

  private long checkNotDisposed() {
    if (nativeContext == 0) {
      throw new IllegalStateException("disposed context");
    }
    return nativeContext;
  }

  @Override
  public boolean isPaused() {
    return supportsEGLExternalImage(checkNotDisposed());
  }

  public long getEGLContext2() {
    return getEGLContext(checkNotDisposed());
  }

  @Override
  public int getStatus(int flags) {
    return swap(checkNotDisposed(), flags);
  }

  @Override
  public void post(final Runnable r) {
    // Must run on the UI executor; the check runs only when assertions are enabled.
    assert Executor.of(Thread.currentThread()) == Executor.uiExecutor();
    sendToRenderThread(checkNotDisposed(), r);
  }

  @Override
  public void postToRenderThread2(final Runnable r) {
    postToRenderThread(checkNotDisposed(), r);
  }

  @Override
  public void onSurfaceChanged() {
    willLoadImage(checkNotDisposed());
  }

  @Override
  public void onRelease() {
    didLoadImage(checkNotDisposed());
  }

  /**
   * Reused by renderFrame: slot 0 holds the upcall command, read as an int, and slots 1 and 2 hold
   * its two arguments.
   */
  private long[] upcallBuffer = new long[3];

  @Override
  public boolean renderFrame() {
    // Handles at most one upcall per call and returns whether one was read.
    if (readUpcallEvent(checkNotDisposed(), upcallBuffer)) {
      handleUpcall((int) upcallBuffer[0], upcallBuffer[1], upcallBuffer[2]);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onAttach() {
    int commandBits = readUpcallCommandBits(checkNotDisposed());
    flushUpdates(commandBits);
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  /**
   * Slots 0 and 1 are packed into one long, slots 2 and 7 pass as ints, and slots 3 to 6 carry
   * float bit patterns decoded with Float.intBitsToFloat.
   */
  private int[] scrollBuffer = new int[8];

  @Override
  public void onDetach() {
    if (readScrollEvent(checkNotDisposed(), scrollBuffer)) {
      updateLayers(
          BitPacking.packIntPair(scrollBuffer[0], scrollBuffer[1]), scrollBuffer[2],
          Float.intBitsToFloat(scrollBuffer[3]), Float.intBitsToFloat(scrollBuffer[4]),
          Float.intBitsToFloat(scrollBuffer[5]), Float.intBitsToFloat(scrollBuffer[6]),
          scrollBuffer[7]);
    }
  }

  public long getNativeContext() {
    return checkNotDisposed();
  }

  private static native long getEGLContext(long nativeContext);

  private static native void willLoadImage(long nativeContext);

  private static native void didLoadImage(long nativeContext);

  private static native void initialize(long nativeContext, Runnable updateTask, int renderingHint);

  private static native void sendToRenderThread(long nativeContext, Runnable r);

  private static native void postToRenderThread(long nativeContext, Runnable r);

  private static native int swap(long nativeContext, int options);

  private static native boolean readUpcallEvent(long nativeContext, long[] upcallBindBuffer);

  private static native int readUpcallCommandBits(long nativeContext);

  private static native boolean supportsEGLExternalImage(long nativeContext);

  private static native boolean readScrollEvent(long nativeContext, int[] scrollBuffer);

  private static native void disposeContext(long nativeContext);
}
