/*
 * Once a GlTexture is ready, this future step schedules a UI flush and resolves to the owning
 * RefCountedObject as the Layer2, without reading the texture.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.Layer2;

class LayerThen extends Then<GlTexture, Layer2> {
  final RefCountedObject owner;

  LayerThen(RefCountedObject owner) {
    this.owner = owner;
  }

  @Override
  public Future<Layer2> didSuccess(GlTexture layer) {
    return resolveLayer(layer);
  }

  public Future<Layer2> resolveLayer(GlTexture layer) {
    TextRenderer.scheduleFlush();
    return Future.<Layer2>valueOf(owner);
  }
}
