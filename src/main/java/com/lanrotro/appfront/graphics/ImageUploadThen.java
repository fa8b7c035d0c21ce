package com.lanrotro.appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.DecodeResult;
import com.lanrotro.appfront.layer.Layer2;

/**
 * Submits the decoded image as a texture; the result is the image once the texture is ready.
 */
class ImageUploadThen extends Then<DecodeResult, Layer2> {
  final ImageResource owner;

  ImageUploadThen(ImageResource owner) {
    this.owner = owner;
  }

  @Override
  public Future<Layer2> didSuccess(DecodeResult info) {
    return owner.upload();
  }
}
