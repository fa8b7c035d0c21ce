/*
 * Continuation that ignores the realized image and hands back the preload future it was given, so
 * the prefetch chain waits on that preload next.
 */
package appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.Layer2;

class ImageFutureThen extends Then {

  final Image image;
  private final Future future;

  ImageFutureThen(Image image, Future future) {
    this.image = image;
    this.future = future;
  }

  @Override
  public Future didSuccess(Object value) {
    return getFuture((Image) value);
  }

  public Future<Layer2> getFuture(Image input) {
    return this.future;
  }
}
