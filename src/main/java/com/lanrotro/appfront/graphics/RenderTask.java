/*
 * A runnable that calls flushPending on its owning BitmapCanvas whenever it is executed.
 */
package com.lanrotro.appfront.graphics;

class RenderTask implements Runnable {
  final BitmapCanvas owner;

  RenderTask(BitmapCanvas owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.flushPending();
  }
}
