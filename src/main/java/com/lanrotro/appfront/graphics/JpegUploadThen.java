/*
 * A future step that passes encoded JPEG bytes to the platform scene handle's saveBuffer with the
 * "jpg" extension. It returns the URI future that saveBuffer gives back.
 */
package com.lanrotro.appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.Preconditions;

import java.net.URI;
import java.nio.ByteBuffer;

class JpegUploadThen extends Then<ByteBuffer, URI> {
  final BitmapCanvas owner;

  JpegUploadThen(BitmapCanvas owner) {
    this.owner = owner;
  }

  @Override
  public Future<URI> didSuccess(ByteBuffer jpeg) {
    return uploadJpeg(jpeg);
  }

  public Future<URI> uploadJpeg(ByteBuffer jpeg) {
    return Platform.getInstance().getSceneHandle().saveBuffer(Preconditions.checkNotNull(jpeg), "jpg");
  }
}
