/*
 * Last prefetch step: discards the preloaded layer and resolves to the stored image, so prefetch()
 * yields an Image.
 */
package appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.Layer2;

class ImageResultThen extends Then {

  final Image image;

  ImageResultThen(Image image) {
    this.image = image;
  }

  @Override
  public Future didSuccess(Object value) {
    return returnImage((Layer2) value);
  }

  public Future<Image> returnImage(Layer2 input) {
    return Future.valueOf(this.image);
  }
}
