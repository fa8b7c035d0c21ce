/*
 * Continuation after source preparation: copies the decoded width, height and opacity into the
 * image via applyInfo, then resolves to that image.
 */
package appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.DecodeResult;

class ImageUpdateThen extends Then {

  final Image image;

  ImageUpdateThen(Image image) {
    this.image = image;
  }

  @Override
  public Future didSuccess(Object value) {
    return updateImage((DecodeResult) value);
  }

  public Future<Image> updateImage(DecodeResult info) {
    this.image.applyInfo(info);
    return Future.valueOf(this.image);
  }
}
