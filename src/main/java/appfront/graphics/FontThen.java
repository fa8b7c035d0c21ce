/*
 * Continuation that ignores the text measurer delivered by the preceding future and resolves to
 * the Font it was built with.
 */
package appfront.graphics;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.layer.TextMeasurer;

class FontThen extends Then {

  final Font font;

  FontThen(Font font) {
    this.font = font;
  }

  @Override
  public Future didSuccess(Object value) {
    return resolveFont((TextMeasurer) value);
  }

  public Future<Font> resolveFont(TextMeasurer input) {
    return Future.valueOf(this.font);
  }
}
