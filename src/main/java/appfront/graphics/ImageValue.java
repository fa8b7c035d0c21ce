/*
 * Base for anything usable as an image fill, tracking only a disposed flag; TRANSPARENT is a
 * shared instance with nothing to release.
 */
package appfront.graphics;

import appfront.executor.ExecutorObject;
import appfront.runtime.Disposable;

import javax.annotation.Nonnull;

public abstract class ImageValue extends ExecutorObject implements Disposable {

  @Nonnull
  public static final ImageValue TRANSPARENT = new EmptyImageValue();

  private boolean disposed;

  ImageValue() {
  }

  @Override
  public void dispose() {
    this.disposed = true;
  }

  @Override
  public boolean isDisposed() {
    return this.disposed;
  }
}
