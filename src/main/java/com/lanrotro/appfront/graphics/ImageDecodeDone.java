package com.lanrotro.appfront.graphics;

import appfront.executor.Done;

import java.nio.ByteBuffer;

/**
 * Decodes the owner's image once its encoded bytes have arrived, or passes the load failure on.
 */
class ImageDecodeDone extends Done<ByteBuffer> {
  final ImageResource owner;

  ImageDecodeDone(ImageResource owner) {
    this.owner = owner;
  }

  @Override
  public void didSuccess(ByteBuffer data) {
    owner.decode();
  }

  @Override
  public void didFail(Throwable error) {
    owner.decodeResult.setError(error);
  }
}
