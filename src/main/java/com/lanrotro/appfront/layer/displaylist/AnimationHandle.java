/*
 * Binds a KeyframeAnimation to a native handle from the swap chain: onActivate allocates the
 * handle, onDeactivate frees and zeroes it, and checkFinished polls it.
 */
package com.lanrotro.appfront.layer.displaylist;

import com.lanrotro.appfront.KeyframeAnimation;
import com.lanrotro.appfront.Preconditions;

public class AnimationHandle extends DisplayEntry {
  private boolean ready;
  private long handle;
  private final KeyframeAnimation animationSource;
  private final NativeDisplayList2 swapChain;

  public AnimationHandle(NativeDisplayList2 swapChain, KeyframeAnimation builder) {
    super(swapChain);
    this.swapChain = swapChain;
    animationSource = builder;
  }

  @Override
  protected boolean onActivate(int bounds) {
    handle = swapChain.createItem(this, animationSource);
    // Armed only with a live handle and an onFinished callback, so checkFinished fires that
    // callback at most once per activation.
    ready = handle != 0 && animationSource.onFinished != null;
    return (handle != 0);
  }

  @Override
  protected void onDeactivate() {
    if (handle != 0) {
      swapChain.releaseItem(this, handle);
      handle = 0;
      ready = false;
    }
  }

  @Override
  public long getKey() {
    // Valid only between activation and deactivation; the assert runs only when assertions are
    // enabled.
    assert handle != 0;
    return handle;
  }

  public void checkFinished() {
    if (ready && swapChain.nativeIsAttached(handle)) {
      ready = false;
      Preconditions.checkNotNull(animationSource.onFinished).run();
    }
  }
}
