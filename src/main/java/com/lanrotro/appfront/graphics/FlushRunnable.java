/*
 * Scheduled flush task: it clears the pending flag first, so that requests arriving during the
 * commit can schedule again.
 */
package com.lanrotro.appfront.graphics;

import com.lanrotro.appfront.AnimationContext;

class FlushRunnable implements Runnable {
  @Override
  public void run() {
    TextRenderer.flushScheduled = false;
    AnimationContext.current().commitForced();
  }
}
