/*
 * Binds a display list to a native swap chain created from the context's native pointer. Each
 * NativeDisplayList2 hook is forwarded to a static native call that receives requireSwapChain(),
 * which throws once the pointer is zero. The calls fall into groups: attaching and detaching the
 * target, resize and hide, committing index, vertex and color batches, keyframe animations,
 * animation captures, and scroll objects that take pointer events and report their origin.
 * Override names often differ from the native names they reach, so each override's body is the
 * guide to what it does.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.event.EventType;

import javax.annotation.Nonnull;

public class DisplayListSwapChainNative extends NativeDisplayList2 {
  private boolean disposed;
  /**
   * Zero means released by refresh; requireSwapChain turns that into IllegalStateException.
   */
  private long nativeSwapChain;

  public DisplayListSwapChainNative(@Nonnull DisplayListContextNative context) {
    super(context);
    this.nativeSwapChain = createSwapChain(context.getNativeContext());
    this.disposed = false;
    // A zero pointer from createSwapChain is reported as OutOfMemoryError, so no instance exists
    // without a native swap chain.
    if (requireSwapChain() == 0) {
      throw new OutOfMemoryError("swap chain");
    }
    // A new list starts dirty, so the flag starts on: the first check of changes tells the host
    // layer that it is displayed (which applies the screen brightness), then turns it off.
    setFlag(true);
  }

  @Override
  public void refresh() {
    // The superclass cleans up first while the pointer is still valid. The native swap chain is
    // then freed and the field zeroed, so a second refresh frees nothing native and later calls
    // throw.
    super.refresh();
    if (!disposed) {
      if (nativeSwapChain != 0) {
        disposeSwapChain(requireSwapChain());
      }
    }
    nativeSwapChain = 0;
  }

  private long requireSwapChain() {
    if (nativeSwapChain == 0) {
      throw new IllegalStateException("disposed swap chain");
    }
    return nativeSwapChain;
  }

  /**
   * Returns the raw pointer, not a flag: nonzero while live, and after refresh it throws rather
   * than returning 0.
   */
  public long isActive() {
    return requireSwapChain();
  }

  /**
   * Attaches the swap chain to a target object; nativeFlush detaches it.
   */
  @Override
  public void setNativeTarget(Object target) {
    attachWithObject(requireSwapChain(), target);
  }

  @Override
  public void nativeFlush() {
    detach(requireSwapChain());
  }

  @Override
  public void setNativeData(Object image) {
    setLaunchImage(requireSwapChain(), image);
  }

  @Override
  public void nativeSync() {
    redraw(requireSwapChain());
  }

  /**
   * Reaches didResize; DisplayListLayer.layout calls it only when its pixel size changes to a
   * positive value.
   */
  @Override
  public void setNativeConfig(float scale, int width, int height, int appearance) {
    didResize(requireSwapChain(), scale, width, height, appearance);
  }

  @Override
  public void setHidden(boolean hidden) {
    didHide(requireSwapChain(), hidden);
  }

  @Override
  public void setFlag(boolean active) {
    setUsesDisplayNotification(requireSwapChain(), active);
  }

  /**
   * Returns the native display time; DisplayListLayer.getOpacity passes this value on.
   */
  @Override
  public double getNativeScale() {
    return getDisplayTime(requireSwapChain());
  }

  @Override
  public double getNativeDuration() {
    return getFrameDuration(requireSwapChain());
  }

  @Override
  public void setIndices(int[] indices, int numIndices) {
    commitSetupList(requireSwapChain(), indices, numIndices);
  }

  /**
   * Forwards every array with its count to commitDisplayList, unchanged and in order.
   */
  @Override
  public void nativeUpdateBatch(
      int[] indices, int numIndices, float[] vertices, int vOffset, int numVertices,
      float[] colors, int numColors, short[] tags, int numTags,
      int indexCount, int numDrawCommands, int stateParameter, int flags) {
    commitDisplayList(
        requireSwapChain(), indices, numIndices, vertices, vOffset, numVertices, colors,
        numColors, tags, numTags, indexCount, numDrawCommands, stateParameter, flags);
  }

  /**
   * Allocates a native animation from all the timing, frame and uniform data;
   * AnimationHandle.onActivate treats a zero handle as failure to activate.
   */
  @Override
  protected long nativeCreate(
      double duration, float period, double relativeBeginTime, double beginTime,
      double rotation, int snapAlignment, int shaderCount, int frameCount,
      int frameDataSizeInBytes, float[] frameData, int uniformCount,
      int[] elements, int[] positions) {
    return allocateAnimation(
        requireSwapChain(), duration, period, relativeBeginTime, beginTime,
        rotation, snapAlignment, shaderCount, frameCount, frameDataSizeInBytes,
        frameData, uniformCount, elements, positions);
  }

  @Override
  protected void nativeRelease(long handle) {
    freeAnimation(requireSwapChain(), handle);
  }

  /**
   * Answers with isAnimationFinished; AnimationHandle.checkFinished relies on this to fire
   * onFinished.
   */
  @Override
  public boolean nativeIsAttached(long handle) {
    return isAnimationFinished(requireSwapChain(), handle);
  }

  @Override
  public void setHandles(long[] handles, int numAnimations) {
    commitAnimations(requireSwapChain(), handles, numAnimations);
  }

  /**
   * Animation capture handles come from nativeCreateDefault and are freed by nativeAttach.
   */
  @Override
  protected long nativeCreateDefault() {
    return allocateAnimationCapture(requireSwapChain());
  }

  @Override
  protected void nativeAttach(long handle) {
    freeAnimationCapture(requireSwapChain(), handle);
  }

  /**
   * Scroll handles come from nativeCreateNode and are freed by nativeDetach; isVisible and the two
   * size getters query their stretch state and origin.
   */
  @Override
  protected long nativeCreateNode() {
    return allocateScroll(requireSwapChain());
  }

  @Override
  protected void nativeDetach(long handle) {
    freeScroll(requireSwapChain(), handle);
  }

  @Override
  public boolean isVisible(long handle) {
    return isScrollStretched(requireSwapChain(), handle);
  }

  @Override
  public float getNativeWidth(long handle) {
    return getScrollOriginX(requireSwapChain(), handle);
  }

  @Override
  public float getNativeHeight(long handle) {
    return getScrollOriginY(requireSwapChain(), handle);
  }

  @Override
  public void nativeDispatchEvent(
      long handle, int sequence, EventType type, float x, float y, double time, boolean valid) {
    // Maps pointer phases to fixed codes, from START as 0x01 through CANCEL as 0x04, so
    // POINTER_END reaches proxyScrollEvent as 3; any other event type throws before the native
    // call.
    int mappedType;
    switch (type) {
      case POINTER_START:
        mappedType = 0x01;
        break;
      case POINTER_MOVE:
        mappedType = 0x02;
        break;
      case POINTER_END:
        mappedType = 0x03;
        break;
      case POINTER_CANCEL:
        mappedType = 0x04;
        break;
      default:
        throw new IllegalStateException();
    }
    proxyScrollEvent(requireSwapChain(), handle, sequence, mappedType, x, y, time, valid);
  }

  /**
   * Forwards x, y and duration, in that order, to retargetScrollDeceleration.
   */
  @Override
  public void nativeSetPosition(long handle, float x, float y, int duration) {
    retargetScrollDeceleration(requireSwapChain(), handle, x, y, duration);
  }

  /**
   * Commits the handle array and count through commitScrolls; setHandles does the same for
   * animations through commitAnimations.
   */
  @Override
  public void removeHandles(long[] handles, int numScrolls) {
    commitScrolls(requireSwapChain(), handles, numScrolls);
  }

  private static native long createSwapChain(long nativeContext);

  private static native void disposeSwapChain(long nativeSwapChain);

  private static native void commitDisplayList(
      long nativeSwapChain, int[] indices, int numIndices, float[] vertices,
      int vOffset, int numVertices, float[] colors, int numColors, short[] tags,
      int numTags, int indexCount, int numDrawCommands, int stateParameter, int flags);

  private static native void didHide(long nativeSwapChain, boolean hidden);

  private static native void redraw(long nativeSwapChain);

  private static native void detach(long nativeSwapChain);

  private static native void attachWithObject(long nativeSwapChain, Object surface);

  private static native double getFrameDuration(long nativeSwapChain);

  private static native void setLaunchImage(long nativeSwapChain, Object image);

  private static native void didResize(
      long nativeSwapChain, float scale, int width, int height, int appearance);

  private static native void commitSetupList(
      long nativeSwapChain, int[] indices, int numIndices);

  private static native double getDisplayTime(long nativeSwapChain);

  private static native void setUsesDisplayNotification(
      long nativeSwapChain, boolean handleDisplay);

  private static native long allocateAnimation(
      long nativeSwapChain, double duration, float period, double relativeBeginTime,
      double beginTime, double rotation, int snapAlignment, int shaderCount, int frameCount,
      int frameDataSizeInBytes, float[] frameData, int uniformCount, int[] elements,
      int[] positions);

  private static native void commitAnimations(long nativeSwapChain, long[] elements, int numElements);

  private static native boolean isAnimationFinished(long nativeSwapChain, long handle);

  private static native void freeAnimation(long nativeSwapChain, long handle);

  private static native long allocateAnimationCapture(long nativeSwapChain);

  private static native void freeAnimationCapture(long nativeSwapChain, long handle);

  private static native long allocateScroll(long nativeSwapChain);

  private static native void freeScroll(long nativeSwapChain, long handle);

  private static native void commitScrolls(long nativeSwapChain, long[] elements, int numScrolls);

  private static native void proxyScrollEvent(
      long nativeSwapChain, long scroll, int sequence, int type, float x, float y, double duration,
      boolean valid);

  private static native float getScrollOriginX(long nativeSwapChain, long scroll);

  private static native float getScrollOriginY(long nativeSwapChain, long scroll);

  private static native boolean isScrollStretched(long nativeSwapChain, long scroll);

  private static native void retargetScrollDeceleration(
      long nativeSwapChain, long scroll, float x, float startTime, int direction);
}
