/*
 * A future step that passes encoded PNG bytes to the platform scene handle's saveBuffer with the
 * "png" extension. It returns the URI future that saveBuffer gives back.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.Preconditions;

import java.net.URI;
import java.nio.ByteBuffer;

class PngUploadThen extends Then<ByteBuffer, URI> {
  final BitmapCanvas owner;

  PngUploadThen(BitmapCanvas owner) {
    this.owner = owner;
  }

  @Override
  public Future<URI> didSuccess(ByteBuffer png) {
    return uploadPng(png);
  }

  public Future<URI> uploadPng(ByteBuffer png) {
    return Platform.getInstance().getSceneHandle().saveBuffer(Preconditions.checkNotNull(png), "png");
  }
}
