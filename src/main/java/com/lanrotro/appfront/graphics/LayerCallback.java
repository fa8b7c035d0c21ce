/*
 * When a GlTexture future succeeds, this callback gives the owning BitmapCanvas an already
 * completed future of that texture through replaceRender.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.Done;
import appfront.executor.Future;

class LayerCallback extends Done<GlTexture> {
  final BitmapCanvas owner;

  LayerCallback(BitmapCanvas owner) {
    this.owner = owner;
  }

  @Override
  public void didSuccess(GlTexture layer) {
    handleResult(layer);
  }

  public void handleResult(GlTexture layer) {
    owner.replaceRender(Future.<GlTexture>valueOf(layer));
  }

  @Override
  public void didFail(Throwable error) {}
}
